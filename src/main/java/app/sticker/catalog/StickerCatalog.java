/*
 * Holds a fixed table of official sticker records and answers three questions about it: whether a
 * key names a record, which key a loose reference points to, and which download URL a key maps to.
 * The static initializer splits each pipe-separated record into an OfficialSticker. It stores the
 * sticker under its relative path in an insertion-ordered map, and also under a flattened key with
 * slashes turned to underscores. resolveStickerKey screens a raw string, strips a recognised URL
 * or asset prefix, rewrites known pack folders, then tries the path map before the flattened
 * index. buildOfficialUrl runs the other way, appending a key to a checked HTTPS base.
 */
package app.sticker.catalog;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Every member is static, and the class can be neither subclassed nor instantiated, so there is
 * one catalog per class loader, built the first time any member is touched. If a record fails to
 * parse or repeats a path, that first touch throws ExceptionInInitializerError. Every later touch
 * in the same class loader then throws NoClassDefFoundError. A single bad record therefore breaks
 * every caller, not just one lookup.
 */
public final class StickerCatalog {
    // Each record: path|sha256|mime type|byte size|remote path ("-" when there is none)
    private static final String[] records = new String[] {
    "ajmd/ajmd001.png|263d7cf49c0c59be16f8adf89f3068cd0cc7e1a3face71406d6034720d52b42b|image/png|24980|ajmd/ajmd001.png",
    "ajmd/ajmd002.png|c0680e35ae105860f409a4a761df75d829cd90719356d0a429d1d5e53783bc2d|image/png|29032|ajmd/ajmd002.png",
    "ajmd/ajmd003.png|133742b633f2133f515c1e5dc6e751135ead608600a1ee89f84dc9fec420d326|image/png|29240|ajmd/ajmd003.png",
    "ajmd/ajmd004.png|074d63a17e82a05f180da266bd8983b96daf3c06023b89bb99785fca064e6c53|image/png|26093|ajmd/ajmd004.png",
    "ajmd/ajmd005.png|7598b646ceff964545194adb2fd576f94303b84225670202dcae27c7444e50cc|image/png|40021|ajmd/ajmd005.png",
    "ajmd/ajmd006.png|3200c51cfde69e95177dd532a894227a21d5a75cb0fb119285b4cc278c411942|image/png|38919|ajmd/ajmd006.png",
    "ajmd/ajmd007.png|4a9623949094efe4ea8d608b179ebcfd3dee90b668bb3396998ca164df8e1e12|image/png|34746|ajmd/ajmd007.png",
    "ajmd/ajmd008.png|e44b8260368afbd045ae0be75c1141f0fb5f81e488e2bd9e738cef867e6b3416|image/png|42508|ajmd/ajmd008.png",
    "ajmd/ajmd009.png|dad5bd1d464ae961a7b6e03775952d28526288e16a8c770b1cc17c2a122a9096|image/png|36210|ajmd/ajmd009.png",
    "ajmd/ajmd010.png|8d828449a672b19ef7f7413f9773f4f3ff4f23311deadae26bb8ea833fa47960|image/png|37140|ajmd/ajmd010.png",
    "ajmd/ajmd011.png|4714068ada42ce349e9a71f4f6db4a454e8dc98686fdcd92a779d683d885d677|image/png|42770|ajmd/ajmd011.png",
    "ajmd/ajmd012.png|0c268c9c21868b0f26517a39170b544b517c7663c9f39f8e10ce6195654d8bb3|image/png|39094|ajmd/ajmd012.png",
    "ajmd/ajmd013.png|70759cbf74b78c8872c1d5c756bb60f7171eced85366ccd1d96a4661cf021f7a|image/png|37661|ajmd/ajmd013.png",
    "ajmd/ajmd014.png|71cae02b9446839754df74c595ad19ce99806d18dc4d4e5b5df5ea0f05893553|image/png|31349|ajmd/ajmd014.png",
    "ajmd/ajmd015.png|5bf4fb9a3a6a024a688dcc21c47eb08e1b29d989381c896f15af7a6edb3b4d48|image/png|29109|ajmd/ajmd015.png",
    "ajmd/ajmd016.png|8bc7db21f7b50f24ca3def6acbc18e2ec1dbf83e8c81ec2d22d54246996fda5e|image/png|38479|ajmd/ajmd016.png",
    "ajmd/ajmd017.png|c0ef3e5efb4c4aa43f6bcb55302e24cd5e90d07f84e82eb0405761ad3aaf6c6e|image/png|37473|ajmd/ajmd017.png",
    "ajmd/ajmd018.png|ad919686ca9a4bf0ac1f3294a40412fb0d89665b1b4bd08730ce159730c5029c|image/png|27864|ajmd/ajmd018.png",
    "ajmd/ajmd019.png|5def530a8ef53eb78e946a5a2a0a18f5b2a480d2c9545ddd3a4028df875aaf77|image/png|31558|ajmd/ajmd019.png",
    "ajmd/ajmd020.png|6cd82f9ab84fd607e2735dad4a3965a077578ad0e2b69a865e8e7642ff3b6851|image/png|31212|ajmd/ajmd020.png",
    "ajmd/ajmd021.png|52e440055c3218a12036f10d82f5946109380e0f027ed450609006918b8e1f8b|image/png|29145|ajmd/ajmd021.png",
    "ajmd/ajmd022.png|9bc2461b51e0b5a9d98765e85ebce5acfa13c0fcaf268e0efda8b99a3568f683|image/png|42012|ajmd/ajmd022.png",
    "ajmd/ajmd023.png|5d69a14fa96ce3f633b7be41b856b9ac43d6d1b2914387125ba787261b8560c7|image/png|25879|ajmd/ajmd023.png",
    "ajmd/ajmd024.png|57925248446821b3f6abe92c9361c704d670eb6f03525fb4bb02bbf4a2ff0baa|image/png|35687|ajmd/ajmd024.png",
    "ajmd/ajmd025.png|63429d172f7657ca8c03e9cfc2034ea8bf92f341e210e3952020ee1a78a9221c|image/png|36617|ajmd/ajmd025.png",
    "ajmd/ajmd026.png|1c7fc2d4a4ccf7b4125e3deab1f1179dacbd5f6e6b80cda13d9e6a865d5a7d89|image/png|23454|ajmd/ajmd026.png",
    "ajmd/ajmd027.png|63d89a69828ef460e1f138d1ccdf9a687d988faba6693495cb8198320d091340|image/png|30912|ajmd/ajmd027.png",
    "ajmd/ajmd028.png|e9ca9a245dfc61b75530358703b8ac880a8bd476348aff87dc77f3d8b39e4556|image/png|23516|ajmd/ajmd028.png",
    "ajmd/ajmd029.png|5910db07901e5e9331a1e66664096be7db839bebd205c4777b5fd2a07b7c9693|image/png|40251|ajmd/ajmd029.png",
    "ajmd/ajmd030.png|97ad356d0ee5e31fd7aa1a801ff8254a6227da4199a578e0ae4d6755b21ca2c2|image/png|45910|ajmd/ajmd030.png",
    "ajmd/ajmd031.png|c4fff18be1404715c23cfda10b00dc66aec1eef51107ef9823f4f534cdf24af8|image/png|39841|ajmd/ajmd031.png",
    "ajmd/ajmd032.png|c7c18f5e1900bf3f1836508f4123bd480c5cbc39d7986dbefbff9e6bba02a159|image/png|36784|ajmd/ajmd032.png",
    "ajmd/ajmd033.png|5bf6eecbbfcd965e093e33076f06952c51b4e24b711cfd6b443603f1fcdc6dfc|image/png|28834|ajmd/ajmd033.png",
    "ajmd/ajmd034.png|b65e47e7e9c52d32154cc6280510e8fb26e24829bfc27aaa457bad68dcfd5f84|image/png|34074|ajmd/ajmd034.png",
    "ajmd/ajmd035.png|4e91d6ac585bef4a49d1f482661c897fda06ac459ca7da2291f9cfd986e039fe|image/png|37482|ajmd/ajmd035.png",
    "ajmd/ajmd036.png|b1fcf4f4b7edbdd98cfb737fa8cd2a5e64b64f6a3886ebc792f5c7868cdde7ce|image/png|41444|ajmd/ajmd036.png",
    "ajmd/ajmd037.png|eed4be523e0f3988f6c1cbd75e77c4bcad3d7b9400eb88c4fea179f154422950|image/png|23265|ajmd/ajmd037.png",
    "ajmd/ajmd038.png|16926bbb9881907f9758dacaf3c66cadd9122cb843809bb063fcd0de182862f7|image/png|34852|ajmd/ajmd038.png",
    "ajmd/ajmd039.png|add455b7daff2e54f21b3b6b1cc391b95e289555d83c1e4a54504a079a7820e9|image/png|31379|ajmd/ajmd039.png",
    "ajmd/ajmd040.png|908ba3a8a6d663e6b5d32ecad113618483adac370ae94e43f1def0c19366c8d2|image/png|31055|ajmd/ajmd040.png",
    "ajmd/ajmd041.png|5229fa0cdc48a9bbbff10b21e070f7309e99a2fbeb05ddd28f66c82fe9f96e04|image/png|29077|ajmd/ajmd041.png",
    "ajmd/ajmd042.png|c1f1f902332fe501194d87004beb98142d8c98680fafa8f0dad911f68b2d5def|image/png|42008|ajmd/ajmd042.png",
    "ajmd/ajmd043.png|abc7f9fa50f1018d6de53de2d685d7b03f21c607367ce3b6c0685820d1a12b32|image/png|28897|ajmd/ajmd043.png",
    "ajmd/ajmd044.png|d2e14b26081970a40b582259b8c438fd1eb8d3450684d18242c4b413f6643aa1|image/png|42107|ajmd/ajmd044.png",
    "ajmd/ajmd045.png|9686ba5595730184b37b67ae36a4e8012ce8614b150247ff10f8af7f233ccf52|image/png|32016|ajmd/ajmd045.png",
    "ajmd/ajmd046.png|7b30df518b7d9ecf2202345eb1ee2f48063a94a616ed98355e7d7fa652e72fcd|image/png|34986|ajmd/ajmd046.png",
    "ajmd/ajmd047.png|87afcc7107fcfc490ddc956eeb5f80860ddd6046fa185bf8ada2773c988197e4|image/png|38334|ajmd/ajmd047.png",
    "ajmd/ajmd048.png|d1130a612c77918c8b865e71ef17efba6115b8c7e790cda5885bc7e4f750b540|image/png|39479|ajmd/ajmd048.png",
    "basic_planet_20261023/001.webp|9de70a41e0d7fea5d00702c083afe068dec1b66ea51397b3272a07b3a238e869|image/webp|10306|basic_planet_20261023/001.webp",
    "basic_planet_20261023/002.webp|c1ca8682488aea304ae9f3b2d3e0a672437df91aaff056cd1dcc08bda7cf59dd|image/webp|8954|basic_planet_20261023/002.webp",
    "basic_planet_20261023/003.webp|2fb344df2e0c3ecf88562391e8802f90657ef4ab8bebdf1ac6c084fdbc3bce1d|image/webp|8170|basic_planet_20261023/003.webp",
    "basic_planet_20261023/004.webp|a3afc5a65acbb8150cadcb9b6fb18b5766242fc5a562e11e355ee00ebba5dc08|image/webp|8594|basic_planet_20261023/004.webp",
    "basic_planet_20261023/005.webp|3cc4a1960afc2f4504f252d358482b6b786b75563efec1b266362d4233b58f86|image/webp|13348|basic_planet_20261023/005.webp",
    "basic_planet_20261023/006.webp|2635f8ee747d14b8fb6679c1c8287a4cc301adf35af70b91931946b768ff15b6|image/webp|8524|basic_planet_20261023/006.webp",
    "basic_planet_20261023/007.webp|9acbfb2886c74ee77614f33e3141b295f9cb7d50c5400a8ee638317a86289492|image/webp|10434|basic_planet_20261023/007.webp",
    "basic_planet_20261023/008.webp|5f942a7b035f08f9d4e0fb36d0b0a0eba4c5a15d2b5ab73cbb3147d91d18c240|image/webp|8136|basic_planet_20261023/008.webp",
    "basic_planet_20261023/009.webp|48ad70c9c8a39b7b824be88628b1a61352db6c7be9308d616cf4e2db5f532d7e|image/webp|15450|basic_planet_20261023/009.webp",
    "basic_planet_20261023/010.webp|897b5e228e20c7f5ae5a95781a70c93f3cb264e932bf8cb0afb6f85033a2248c|image/webp|9532|basic_planet_20261023/010.webp",
    "basic_planet_20261023/011.webp|e97ddd615c41c294fe258488e0fa5eaeb9bbb8957e81e3f0d2c392d725f7ee26|image/webp|11324|basic_planet_20261023/011.webp",
    "basic_planet_20261023/012.webp|6f134cc4c4911a1089112d775fa6dc33b25fd286f89abd7f42e904b8eaed6928|image/webp|11578|basic_planet_20261023/012.webp",
    "basic_planet_20261023/013.webp|c1d5ffd1d551325a249b33758c1b3af289cbb07f518a42c494199ae53963575e|image/webp|8000|basic_planet_20261023/013.webp",
    "basic_planet_20261023/014.webp|5df53365b64e8289c01d92ef0c23c2142679dfdca1c9f23a779653d69749a710|image/webp|11492|basic_planet_20261023/014.webp",
    "basic_planet_20261023/015.webp|713d31bd8c5feef3aebdc5ebecf2f5a8f0d371abca196de56022c05a6bedbfe9|image/webp|9680|basic_planet_20261023/015.webp",
    "basic_planet_20261023/016.webp|0b0546aab44c362bfbb2588a1d382c40ad8288855be9edbb34c6937d0fc4d245|image/webp|8972|basic_planet_20261023/016.webp",
    "basic_planet_20261023/017.webp|2d7ba7b2f93ada1f65fe38ed3a3322005bd9561d3a320f430e8a5e8e5b1fd18f|image/webp|11404|basic_planet_20261023/017.webp",
    "basic_planet_20261023/018.webp|fc5fa6ecea1ccde8769ff851e126db4a2fb41909e7b409ad77bfef82548580cd|image/webp|14162|basic_planet_20261023/018.webp",
    "basic_planet_20261023/019.webp|41b018a7cd290aa190d21f66ec104a546d4f461038543992600668da997e883d|image/webp|15756|basic_planet_20261023/019.webp",
    "basic_planet_20261023/020.webp|5f292663f350945be3c6a4fd6ecb9dcf059d4d39130264c6675fa7e788f47b82|image/webp|9972|basic_planet_20261023/020.webp",
    "basic_planet_20261023/021.webp|7dbec6cbd9af7fc88b72df3c71dcf2f2edd2731e892745ae5c8cd3417f3fb01f|image/webp|14084|basic_planet_20261023/021.webp",
    "basic_planet_20261023/022.webp|48599c18f1744185721edec86fd98fdc534b176b5dd7fb1176f14bd17fba48fc|image/webp|10112|basic_planet_20261023/022.webp",
    "basic_planet_20261023/023.webp|ba479cc2a46bd60005bb06317b497295ff4c7058171551c42e1109c6ffd1f13d|image/webp|8186|basic_planet_20261023/023.webp",
    "basic_planet_20261023/024.webp|d72363376373680f29a4d78b74d0c4c306e673759bddb42a94e38973030499b5|image/webp|10430|basic_planet_20261023/024.webp",
    "basic_planet_20261023/025.webp|780d5c319bcdc106883a6c386d9dc04d81506599d92c90f8ed94e18774f9ce67|image/webp|12868|basic_planet_20261023/025.webp",
    "basic_planet_20261023/026.webp|4c2820e031d6e8b8a7ea37a03b3fdd327c5b42094d0e50665082e6aa1150d698|image/webp|9334|basic_planet_20261023/026.webp",
    "basic_planet_20261023/027.webp|ae5378cdc7e892a40270e67e6235f200dccbfe5cd6099f1c934bb8056761c4a4|image/webp|10904|basic_planet_20261023/027.webp",
    "basic_planet_20261023/028.webp|8d0d3192837f3e9a63b5fff0ecf715445ada6242e3f623eab3cbefc7cde00e9e|image/webp|10694|basic_planet_20261023/028.webp",
    "basic_planet_20261023/029.webp|35d34ef8b8df851d3f98edf2fdf698e3539972a144e2ddf58ef546b0128fe989|image/webp|9738|basic_planet_20261023/029.webp",
    "basic_planet_20261023/030.webp|e8ae6a06d29db43901e15367cfac255082256c852f7795a71ff975104fe3d617|image/webp|9330|basic_planet_20261023/030.webp",
    "basic_planet_20261023/031.webp|59143bd9e2f05e5454026eb79cdfae7f2743f5c2069b1d2fcb4d2a54864d8f92|image/webp|13450|basic_planet_20261023/031.webp",
    "basic_planet_20261023/032.webp|8cb5340764270641973193f004229fd375db70b5acbd7280f41de989976f2920|image/webp|11680|basic_planet_20261023/032.webp",
    "basic_planet_20261023/033.webp|19e0de0ed007e94fce055b650b5982577bbbbb8e51f51403cd2ca72e70119531|image/webp|9452|basic_planet_20261023/033.webp",
    "basic_planet_20261023/034.webp|3e930a114a5dd5ffcae0920bb42b16ebef9099866db80003fe63f8287b4669b7|image/webp|15674|basic_planet_20261023/034.webp",
    "basic_planet_20261023/035.webp|1246af578d0280813f6fad9abce757a952d9c26918a502192494bf04a44d01cd|image/webp|17438|basic_planet_20261023/035.webp",
    "basic_planet_20261023/036.webp|d13c25b0995882f39b915df2466ae74dd81876291fec0cadcf97ce60e26327c4|image/webp|9468|basic_planet_20261023/036.webp",
    "basic_planet_20261023/037.webp|fddd1c4d88dd188346215c6a37535ee00bb84c2d5c3fa65d6bb87b1b7e253e0f|image/webp|11374|basic_planet_20261023/037.webp",
    "basic_planet_20261023/038.webp|0775377ce50869fa10a3c091c4454abd8dab3b63a3bed533a9756ad248900b59|image/webp|12872|basic_planet_20261023/038.webp",
    "basic_planet_20261023/039.webp|f493fae1548826751a9a9de576cc9e58273fd97a060938c842b00bc31759f642|image/webp|10802|basic_planet_20261023/039.webp",
    "basic_planet_20261023/040.webp|658338df3a37fe65fdcef0474aaec66ceed0c49f6cee2fe9196667455a488295|image/webp|9000|basic_planet_20261023/040.webp",
    "basic_planet_20261023/041.webp|03d7606edcb96adc445b215c0928d462b5d46f087b588520e4bd846d8a511389|image/webp|9430|basic_planet_20261023/041.webp",
    "basic_planet_20261023/042.webp|7acad561fc9b3df0ead0b6db53f5c7f6fe0979bf6e86ba5e6a68658d4807ad04|image/webp|9118|basic_planet_20261023/042.webp",
    "basic_planet_20261023/043.webp|56650452bb7ca11bbe497ddc92d1044250ed4fbdcad7ec62aaa4b1aa820a60d4|image/webp|16752|basic_planet_20261023/043.webp",
    "basic_planet_20261023/044.webp|918953fbb815c9def420700279fba729b5d6bf34154958692198e533e564d990|image/webp|8814|basic_planet_20261023/044.webp",
    "basic_planet_20261023/045.webp|e8fe3bec512ed49150a40f8754dc483837b10557e117c2a1f79a94de005586d0|image/webp|9074|basic_planet_20261023/045.webp",
    "basic_planet_20261023/046.webp|cf084cd660424deb0a90f5cd872979c68835922679847989e4518ef931d761a8|image/webp|9422|basic_planet_20261023/046.webp",
    "basic_planet_20261023/047.webp|123b14f8947f528d78fe403f4a49cb15eed0d1010b5a7ff8534b8af17e087721|image/webp|13910|basic_planet_20261023/047.webp",
    "basic_planet_20261023/048.webp|3ea122e35db3030b98806e8484fed90b24ddc3cbf81c21496491b04a48cc1b3e|image/webp|9628|basic_planet_20261023/048.webp",
    "basic_planet_20261023/049.webp|2ea1e810667fd3a588d775c6f3f297b5353f209654a60f497bae3da0680cd294|image/webp|12448|basic_planet_20261023/049.webp",
    "basic_planet_20261023/050.webp|51853a2e07acf0db7493b1db723d9f9da8995e6b4bbfd6fef3cf0d61c652a4a8|image/webp|13350|basic_planet_20261023/050.webp",
    "basic_planet_20261023/051.webp|aa3eec292fca86c96827318d30ce5a233474d19bf338e6323270837a0d43ff2e|image/webp|8274|basic_planet_20261023/051.webp",
    "basic_planet_20261023/052.webp|16a162f79fba55834c31ce9c7259a11d26718e31122b19a7e2de6833ee172d95|image/webp|12690|basic_planet_20261023/052.webp",
    "basic_planet_20261023/053.webp|2e93427808519040cf5f9883b2281f563537235e2cfec42a53e64b9168821b5b|image/webp|10932|basic_planet_20261023/053.webp",
    "basic_planet_20261023/054.webp|6ad0b5d1eb074818ddb66f3ff00f388aede0bf31af0845db4b8466513965588c|image/webp|9666|basic_planet_20261023/054.webp",
    "basic_planet_20261023/055.webp|35c71d52988c1d78986c4cb356cbcdc775842e9995e241f8febca6aac0e1691b|image/webp|10262|basic_planet_20261023/055.webp",
    "basic_planet_20261023/056.webp|b4543a4cade585641ffd7f0cd13c13ffea95527107119db17283e6d95de1cc14|image/webp|10454|basic_planet_20261023/056.webp",
    "basic_planet_20261023/057.webp|f928e99834ccef19bf88f5eca70dda576bb231838092e4cf56aa18758bb19563|image/webp|9300|basic_planet_20261023/057.webp",
    "basic_planet_20261023/058.webp|9dddd3e624c17411af347d187bce3b164ce6e6b2121ed273617a6b56b5f32576|image/webp|11184|basic_planet_20261023/058.webp",
    "basic_planet_20261023/059.webp|d077c68ea07ff73b3fe7f1dae57ce00512238832aadfbd85492e84b690cc53bf|image/webp|9688|basic_planet_20261023/059.webp",
    "basic_planet_20261023/060.webp|5345c5178ad841a2643ef6d55fa62d7d5c8475b6143106545ee5c4534f1b77c2|image/webp|10244|basic_planet_20261023/060.webp",
    "basic_planet_20261023/061.webp|c9c3df0ae0ff35d8b0a9cf67471649dfadca3f9b5d359d874ad4733c7b60a621|image/webp|8582|basic_planet_20261023/061.webp",
    "basic_planet_20261023/062.webp|b2b86889e46cc4d149af7aa1f7e18f4b42d08d8ab082c7fe456508b49acccb50|image/webp|10236|basic_planet_20261023/062.webp",
    "basic_planet_20261023/063.webp|3134aba22e471d9cbc7fe7e24bb04587d2147f8b98508b21dc239660895c6394|image/webp|9868|basic_planet_20261023/063.webp",
    "basic_planet_20261023/064.webp|a3a3774aa5958d52df882186348875adbe74baa6ba24de81c2ea1e160b021a90|image/webp|8864|basic_planet_20261023/064.webp",
    "basic_planet_20261023/065.webp|453eccdb913e7c681b491b37000c5c20cc08bf2d53dceb152d644930cd2a90f2|image/webp|9350|basic_planet_20261023/065.webp",
    "basic_planet_20261023/066.webp|847bdb83e13f321f85fe9fe8ace6354d3fa1be352525ee5a0983e17e43e62dea|image/webp|11032|basic_planet_20261023/066.webp",
    "basic_planet_20261023/067.webp|c661a70391c0165b41995bf6b699ba45e090d1cf7958e4c339ff63bd6ac9e302|image/webp|10256|basic_planet_20261023/067.webp",
    "basic_planet_20261023/068.webp|a4e47f82b6f8cbaf3e228115b57605025ff1c807c37ff21463ace071572e026d|image/webp|12208|basic_planet_20261023/068.webp",
    "basic_planet_20261023/069.webp|b76b4f3f8b05da23013f30c667d287fb720845e0679a705a2d0500dca448c819|image/webp|11422|basic_planet_20261023/069.webp",
    "basic_planet_20261023/070.webp|a6e3738352ad977c0cc0cb0cae4b9d99931bd4f1cffd3b0a4e44103b351a190a|image/webp|9688|basic_planet_20261023/070.webp",
    "basic_planet_20261023/071.webp|5a3d68d4593977b9194108b1899c71a713e92d6064dd134fa28fee0382c24ecc|image/webp|9434|basic_planet_20261023/071.webp",
    "basic_planet_20261023/072.webp|04f17e94bdd9b18b23ac05d707909fc7a24c8ffa192586c88e5154db2c071db1|image/webp|11718|basic_planet_20261023/072.webp",
    "basic_planet_20261023/073.webp|dabd82df488fd5fb6930bc4e791cfdf89f0e8068df3b4de63f1d75cebf1a92bd|image/webp|9104|basic_planet_20261023/073.webp",
    "basic_planet_20261023/074.webp|337a960a8c793808307bfe1618aae4ca6c531825832614b0a8aa375455225df8|image/webp|10166|basic_planet_20261023/074.webp",
    "basic_planet_20261023/075.webp|3385e88d292ddc3f7b74fa40801e77d3d0d916c37eb7f7d809ca91f344f6ddff|image/webp|9800|basic_planet_20261023/075.webp",
    "basic_planet_20261023/076.webp|a232b17f092a5e3a10b6d868dc1992f291a0ac86cdd5a262f0c3825600b9863b|image/webp|8916|basic_planet_20261023/076.webp",
    "basic_planet_20261023/077.webp|fe054b9d65f067f2f3df600e2bdb5f8737332af66780142de7f428711c475142|image/webp|9104|basic_planet_20261023/077.webp",
    "basic_planet_20261023/078.webp|a72e64e481e3f69be65ecafc59a2f4e8cb99567549a807698f77c9d11036460b|image/webp|11088|basic_planet_20261023/078.webp",
    "basic_planet_20261023/079.webp|fea7bba20b6bc1d3ce7d495ba7d77bc4e00f560f4243349b3f32fa45a2307caf|image/webp|7908|basic_planet_20261023/079.webp",
    "basic_planet_20261023/080.webp|b7743f7b352aa5490f29a4e11404402663a356ab5e7010864d9292e8176ab94b|image/webp|9270|basic_planet_20261023/080.webp",
    "basic_planet_20261023/081.webp|278ef8b1583402e72d83707b58ef3e7d2ff171d11d2f85cc1814a38818af094f|image/webp|10228|basic_planet_20261023/081.webp",
    "basic_planet_20261023/082.webp|f797f3594300d5d8f23a41b805bca07ca756f39b57e65355fdbebe3b7a7fa680|image/webp|10026|basic_planet_20261023/082.webp",
    "basic_planet_20261023/083_r2.webp|fe016ac356f7f1ade08710904f1818d7b9c4c4f6c08461cd7e71b5df620b26f3|image/webp|42078|basic_planet_20261023/083_r2.webp",
    "basic_planet_20261023/084.webp|06156dac8dd0137cefa2bfdf5794637ecb298a48ffbe71b091a32768dd4cd2b5|image/webp|8950|basic_planet_20261023/084.webp",
    "claude_doodles_20261023/angry.png|e816e11738b7bce5a5562d1408c3171a499efed3ab32547be113b77df9c65e5a|image/png|50742|-",
    "claude_doodles_20261023/cowboy.png|aac306eb79c953ac5c01253b33dac62bd1b2e7f885cd0093c446e547fd701e51|image/png|43545|-",
    "claude_doodles_20261023/disguised.png|0e52f8aad26b70da1dd24e87f1631e1f8cbedab4dae5c2c9b8254cf5a369abe3|image/png|53428|-",
    "claude_doodles_20261023/happy.png|77a8d5851590fdb6b87c24cc03fa2df2aaa5b5f94bda3071f142687293e12249|image/png|51236|-",
    "claude_doodles_20261023/investigating.png|8354351be68336db68e42b744e674f1f915f5d0362cc30cdc08ef18c2ebffc30|image/png|53103|-",
    "claude_doodles_20261023/lying.png|b05dd34f1ff925e98ab9f73f8b1b9edfd395e40eac713e333f602ca95ebcff86|image/png|51674|-",
    "claude_doodles_20261023/pensive.png|62888cd246723873a02fed400d50b3d8887c75a066ba1ff6e32c62444654dab8|image/png|50870|-",
    "claude_doodles_20261023/pleading.png|56b04878e6916d06864f3b9419e12638051b195e99e1e4978eaa5d9173a7a061|image/png|52062|-",
    "claude_doodles_20261023/puking.png|6c379ea6ee610559994909ea44da3d24ed03b3977c5bd34cd4c283a3db8c1c22|image/png|61557|-",
    "claude_doodles_20261023/shocked.png|dcdd570ac3009d993a4510be9273407578907379045e6b854ed88b83f5887af5|image/png|60220|-",
    "claude_doodles_20261023/spiral.png|77195e649130f71e76c2a9046e1ab237dfa07e8c6a782825a0835037de0d49e4|image/png|52926|-",
    "claude_doodles_20261023/stressed.png|5d72bf59cf77445fcef5047856f02c12399fa252c2499e66ab0216789543ab57|image/png|51227|-",
    "cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_1.jpg|9e232f8ca3c27c700b2721ac8c64a6de5f3e04fe62960b6de77956a98c4916f8|image/jpeg|3930|cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_1.jpg",
    "cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_10.gif|ea9fd599e12fa8061feabd271a8a5f38dd4a88128f8af92a7b23a51f05e0fc60|image/gif|15222|cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_10.gif",
    "cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_11.gif|a0d30c14b700bcef71c4291753fa159b728fc7262df31ad6685fab59b4a626f5|image/gif|103868|cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_11.gif",
    "cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_12.gif|51ff25f48637847873bf8d483168ce8ad3d85ac0c17218b4913eb69e27aa758b|image/gif|10987|cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_12.gif",
    "cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_13.gif|cd8ad20a0f059a857f084689b4f47ede980ac6a25057f9e52b7f3a3241b1305d|image/gif|4157|cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_13.gif",
    "cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_14.gif|f9386f29a5a9aded967cf137411e2a0065da824e1e11a535e88e842517b15076|image/gif|14047|cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_14.gif",
    "cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_15.gif|cc99bfe8a001fd7d732b5b4e83046ae403d42688fce525351891b3200c0171ef|image/gif|10347|cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_15.gif",
    "cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_16.gif|d52ae4dab6d07a88370c73eabbb0d858857ded721dd62d3f127301b71468e63b|image/gif|8410|cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_16.gif",
    "cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_17.gif|62a0b7e41158894837d497d0b43593f806ce6bf5e8310ba7979ed9ed1a6c69f2|image/gif|11644|cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_17.gif",
    "cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_18.gif|5f86cc5588aa72eb809b26762fda2115b47c1d1cc9ddcec66a1a6b66252e1472|image/gif|15277|cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_18.gif",
    "cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_19.gif|a22e20c43ef18c0c3feaa30b5ea8cef0ac119fae05abf75138ba255cde8d0a53|image/gif|18239|cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_19.gif",
    "cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_2.gif|7d03c799925f1312b9f2757fda10605c16e1df749619c768e81c6f3806370445|image/gif|170445|cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_2.gif",
    "cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_20.gif|8836c7574c38fa6f619f0a0f8a926d72505bd885b6dc322e016c45c87765f8e6|image/gif|9171|cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_20.gif",
    "cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_21.gif|11d678aecfa18d0bd3baf5a1e2169aa803d2e3936efaf4ee990947c400577124|image/gif|124738|cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_21.gif",
    "cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_22.gif|6df110714247c38a0ee13a5120e2ac14682da8616205ff8d543d19c62c56fe83|image/gif|12068|cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_22.gif",
    "cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_23.png|ea3d2797ed8c3c344a86074e3b500f599856e9cd2b0c1e9c14862652ee2693c8|image/png|7856|cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_23.png",
    "cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_24.gif|e0ce770ea4b8ff9c308cc6fd824a661862906d55ab81884cca5f7128f615698d|image/gif|18620|cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_24.gif",
    "cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_25.gif|1bb64b9357109033bf6e31c42143af62856736d0b3bead6b40f4a56c556cb785|image/gif|10683|cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_25.gif",
    "cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_26.jpg|e338d3eb3f62aa74158f4c4fd3c36079980f5854dd3b80b310ec564b4fdb0a8a|image/jpeg|3134|cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_26.jpg",
    "cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_27.jpg|351e1c48bc86bf264d4adac6e915c0a8dd42e120b3ae2bb7bd44e2304134b506|image/jpeg|5297|cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_27.jpg",
    "cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_28.jpg|4ab4868023736702ff987ba4bba6bf40de65d9b706fe007d22c30b12a2fc1742|image/jpeg|15539|cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_28.jpg",
    "cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_29.png|74090e5507f058fbb355b3c292d5d618dac05aec19590fd8cd81cb5e6767fcc8|image/png|42181|cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_29.png",
    "cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_3.gif|432d701d5381e87c859e1dd2f64d0751cd9285cbcc607e9508291f6321ab9c4e|image/gif|135049|cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_3.gif",
    "cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_30.jpg|9c1ad659d78038f135261bfee40dabec855105d6e72e5b168369a05e12e1833f|image/jpeg|11284|cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_30.jpg",
    "cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_4.gif|e6411ef29cbd61300afb426c34a2708749bedf5c77c6473582aed5d57da73ee1|image/gif|21054|cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_4.gif",
    "cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_5.jpg|7592af9905cf41d8f7b2436b770aaa7903f5d0c538a876f741c708d02f9b7c86|image/jpeg|75999|cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_5.jpg",
    "cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_6.gif|77a22c3fe60f6d0456a24d9a04dca1c39f28c14de69e0b2b9f3d3f18d4615192|image/gif|4548|cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_6.gif",
    "cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_7.jpg|9da807941b5e6895dfef8c4baeff883abb24742d124bba083f3c4f743df7c0ab|image/jpeg|4491|cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_7.jpg",
    "cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_8.jpg|b41791c6bdea11aabaf6d1b7940697ce56a99056202d0290a7689168e64c0fe1|image/jpeg|30194|cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_8.jpg",
    "cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_9.jpg|06c6f4301ee7adf3c4988f677514fa79aacb43e31897e1d80474b757a22c9948|image/jpeg|12558|cx_s01_goldenCuratorPanda/cx_s01_goldenCuratorPanda_9.jpg",
    "cx_s02_kumamotoBear/cx_s02_kumamotoBear_1.gif|7e35df44a217ba7f335e70526c7605c5c878e15fb4d4c1747c31de7d5491864b|image/gif|28868|-",
    "cx_s02_kumamotoBear/cx_s02_kumamotoBear_10.gif|e1c1d3b094415eab27343fc3f7bff4f84611c5e61c08592d3bbb0097c708fb86|image/gif|46851|-",
    "cx_s02_kumamotoBear/cx_s02_kumamotoBear_11.gif|d66fba2557df205e22e643bff4c33112bde4d743de0c0500146582d0dffc2783|image/gif|47438|-",
    "cx_s02_kumamotoBear/cx_s02_kumamotoBear_12.gif|2b7c66a4dabe22545fd50264b4125400fae39f070a028b00929f7a6f34ceb3d3|image/gif|47353|-",
    "cx_s02_kumamotoBear/cx_s02_kumamotoBear_13.gif|b946d874746e8cf1f529fffea40d8b230e8bd89b58fe1759f53ce226b151df57|image/gif|69477|-",
    "cx_s02_kumamotoBear/cx_s02_kumamotoBear_14.gif|f9db9f9179303feafd9782ca16dea489952e73a9511dc5c5e2ebd6e4a3da6361|image/gif|14557|-",
    "cx_s02_kumamotoBear/cx_s02_kumamotoBear_15.gif|e2bc01f0177bd8051f391d92e06161891fdb3be0731179383c708edfbcee9d59|image/gif|13885|-",
    "cx_s02_kumamotoBear/cx_s02_kumamotoBear_16.gif|647992a4abea80fe36f948d794cc048dc6ee47b3cc0f802c80894f04db67715f|image/gif|13156|-",
    "cx_s02_kumamotoBear/cx_s02_kumamotoBear_2.gif|cedbb55f715cffc1d5259ee3ff38834e53cebcf11bdf4dd3a391633af26d6890|image/gif|79224|-",
    "cx_s02_kumamotoBear/cx_s02_kumamotoBear_3.gif|4f8bc5082586dc62aee34e0510ddf63b03ca76f43fa5adc5ca33769ecb4bc659|image/gif|68048|-",
    "cx_s02_kumamotoBear/cx_s02_kumamotoBear_4.gif|e1643af65f9b63b116053d980474be1cd271254f0d3759def3a4f824c73069a6|image/gif|54950|-",
    "cx_s02_kumamotoBear/cx_s02_kumamotoBear_5.gif|afba403134ac796eca73d04fae34bc21919c19a93b6c4958ddc34ff2558481e4|image/gif|84267|-",
    "cx_s02_kumamotoBear/cx_s02_kumamotoBear_6.gif|694d494c77f41f7431a907f480c8988cfb7bf776a7716d08e0919051f81464fe|image/gif|50378|-",
    "cx_s02_kumamotoBear/cx_s02_kumamotoBear_7.gif|8fa2c8d292f63fa2c98c951eecbf7ce8c9951bcd811e69feb0c29d2b378fb33d|image/gif|6007|-",
    "cx_s02_kumamotoBear/cx_s02_kumamotoBear_8.gif|109c52cd1861c3ae9cd9d65fb1c58f7f9368eff5ec6616e52b56ec330ad96eb8|image/gif|76547|-",
    "cx_s02_kumamotoBear/cx_s02_kumamotoBear_9.gif|f88e8b98857a46e744caff324f838c0fd5a5bf2789cf28fc4957498fd57fa7b4|image/gif|41761|-",
    "cx_s03_crookedCall/cx_s03_crookedCall_1.gif|4bca4f589e1cd3b635020f9caf7209ad7ac07f49f79f30aa4b5776ed0e42d3c0|image/gif|28252|cx_s03_crookedCall/cx_s03_crookedCall_1.gif",
    "cx_s03_crookedCall/cx_s03_crookedCall_10.png|b9d62b4058cd917ccc2856952166a9454d6007314a1701add374eabad57478cc|image/png|21046|cx_s03_crookedCall/cx_s03_crookedCall_10.png",
    "cx_s03_crookedCall/cx_s03_crookedCall_11.png|d8753af0da84d7593bda0fe124c55a759ea5d7df874367b55ff14dccd9a8733f|image/png|23974|cx_s03_crookedCall/cx_s03_crookedCall_11.png",
    "cx_s03_crookedCall/cx_s03_crookedCall_12.png|8abdb460b19ea522de4b3fa79f68279d1312ee07f284742a04deb2b677c902cd|image/png|25582|cx_s03_crookedCall/cx_s03_crookedCall_12.png",
    "cx_s03_crookedCall/cx_s03_crookedCall_13.png|3018cfdaec7dea4825dd18b2846baf0060cbae116bf4e0e29fa485937c4862f0|image/png|17128|cx_s03_crookedCall/cx_s03_crookedCall_13.png",
    "cx_s03_crookedCall/cx_s03_crookedCall_14.png|189fc7fe84af2918137a84ebaf3d4175d693c3fb53498df6b890faeadeb678f0|image/png|19340|cx_s03_crookedCall/cx_s03_crookedCall_14.png",
    "cx_s03_crookedCall/cx_s03_crookedCall_15.png|510cd639e2b9a174451b895a3a5bb259356e45523a99897c83be5d98084fbe9e|image/png|18884|cx_s03_crookedCall/cx_s03_crookedCall_15.png",
    "cx_s03_crookedCall/cx_s03_crookedCall_16.png|85d7cc280d23e97ab6208b418d4d40606b69cfa7005eeb3d34876b9978a40a3e|image/png|32162|cx_s03_crookedCall/cx_s03_crookedCall_16.png",
    "cx_s03_crookedCall/cx_s03_crookedCall_17.png|7492f65601243a2dc746302e9e4fde76aac84f7edb2f398a2a857b2502ccd612|image/png|6732|cx_s03_crookedCall/cx_s03_crookedCall_17.png",
    "cx_s03_crookedCall/cx_s03_crookedCall_18.png|de39977648b56c3257c315c6820a9056ae3fadc09c3340b4fa6bdfc8b60cbf89|image/png|37609|cx_s03_crookedCall/cx_s03_crookedCall_18.png",
    "cx_s03_crookedCall/cx_s03_crookedCall_2.gif|0767d9e9415325df34381487d1a1ca2c3fddb09ec63e6940e0356968dd131008|image/gif|19269|cx_s03_crookedCall/cx_s03_crookedCall_2.gif",
    "cx_s03_crookedCall/cx_s03_crookedCall_3.png|f420c979d34a76378ba1295c1c074e54d2a45bae9298f0f4ecf52b1d8fc04df7|image/png|16759|cx_s03_crookedCall/cx_s03_crookedCall_3.png",
    "cx_s03_crookedCall/cx_s03_crookedCall_4.png|d3433fb0eff92b605ae3c1dcba1d1b2ca1092cdd594963d0ee229278c3eaef47|image/png|7015|cx_s03_crookedCall/cx_s03_crookedCall_4.png",
    "cx_s03_crookedCall/cx_s03_crookedCall_5.png|17cc787aa54c4a0637f7ab33c6b4466c2abe421040a3e0bbe9541f1f27818356|image/png|6129|cx_s03_crookedCall/cx_s03_crookedCall_5.png",
    "cx_s03_crookedCall/cx_s03_crookedCall_6.png|94f8317ef68e9953e8cdd602898e536076bb3a52072f60c5be31b86410145070|image/png|10194|cx_s03_crookedCall/cx_s03_crookedCall_6.png",
    "cx_s03_crookedCall/cx_s03_crookedCall_7.png|b33efe2bb3e44986e2c4a0892d5f1c27abef128f7bd99caf1aecb73482263e8e|image/png|28498|cx_s03_crookedCall/cx_s03_crookedCall_7.png",
    "cx_s03_crookedCall/cx_s03_crookedCall_8.png|8a9bd12aad8e4bda351ea16cf97a5ca9d6e44fcaa81f61c8b319d17217469ac7|image/png|26054|cx_s03_crookedCall/cx_s03_crookedCall_8.png",
    "cx_s03_crookedCall/cx_s03_crookedCall_9.png|8fedd9beea2908481d4421d9ed9ab0cc855d89b7a13dc75f4f78c7eee2015f72|image/png|20804|cx_s03_crookedCall/cx_s03_crookedCall_9.png",
    "cx_s04_funny/cx_s04_funny_1.gif|eb4dc59a6b8fed469516bfc525acbd34d74a5dedddd1c4732bcf08ae9ab431db|image/gif|26082|-",
    "cx_s04_funny/cx_s04_funny_10.gif|388894f3f98095749d14659cb6253a8fec2c7ed928ad12fe5c0859c55dd44e43|image/gif|10566|-",
    "cx_s04_funny/cx_s04_funny_11.gif|4119117925144618438f78d6f4e7f30fed7fb0f6279ed2388d824ee0ce823bcc|image/gif|24906|-",
    "cx_s04_funny/cx_s04_funny_12.gif|d5bf70b9c53b80a94fd74fac5e3d92df64abc3ae3be717d018ba6a4021bf1c00|image/gif|14231|-",
    "cx_s04_funny/cx_s04_funny_13.gif|94b3228ef07d37e35c1367ac36983ecd0e598ace2a5ceedd9d3303623ac724ca|image/gif|8630|-",
    "cx_s04_funny/cx_s04_funny_14.gif|1f356ae84d1d14cb4a8d1c4b9a16770228546f36042c66ad1365f4fa301c3919|image/gif|93590|-",
    "cx_s04_funny/cx_s04_funny_15.gif|cf0cc71a0fd03a67da81984874d998bb67cf5f1ba2790919a6398561f01019be|image/gif|17442|-",
    "cx_s04_funny/cx_s04_funny_16.gif|ef2bad0bdf9a1281087469bd15314f7ef7b247567d54abaf6290253c56530582|image/gif|12857|-",
    "cx_s04_funny/cx_s04_funny_17.gif|ca44ebbf4b7d0d87ff85c9c5a743615515ca6d9f058a57f030a5d452fbe7bbf7|image/gif|7162|-",
    "cx_s04_funny/cx_s04_funny_18.gif|919ff614886eff03c4e01f63877ed02a1d2fa46bbdc3a8e5af052a32e96d38d1|image/gif|2314|-",
    "cx_s04_funny/cx_s04_funny_19.gif|e5b8fcaee79cefb7969e05669d1cff18716d44bd80b76ebcb4431902c55a555b|image/gif|38866|-",
    "cx_s04_funny/cx_s04_funny_2.jpg|28546ccc6411c0ce7cfa42ec550d378efec9724e2209a683374d0684e2a29b18|image/jpeg|4179|-",
    "cx_s04_funny/cx_s04_funny_20.gif|b99af345937cad667da2fae21982e13b15d716d4d7138c9c0091dced53ef43c8|image/gif|9919|-",
    "cx_s04_funny/cx_s04_funny_21.gif|b0c39e2b56e93c7fd06f70c2a591ba18242aa975a21d9313de3fff2839ad41b5|image/gif|11396|-",
    "cx_s04_funny/cx_s04_funny_22.gif|5d759dd2b668f857c6f69327c465e408145e90aa3958aed0e04dab0d8439c86b|image/gif|22986|-",
    "cx_s04_funny/cx_s04_funny_23.gif|755b6efb9a6629a170517c1dcb3f9f0e308e5d7a021f1469e5abd5ea50d183c0|image/gif|14881|-",
    "cx_s04_funny/cx_s04_funny_24.gif|353d87f7d96944e8acfaa70391d57e661bf4c32846d17226ac06e5255158964c|image/gif|164636|-",
    "cx_s04_funny/cx_s04_funny_25.gif|82946b073c69babe30aec805a00e97ba4504f9f7cc97b5713e9e3fbcdbe7657e|image/gif|13241|-",
    "cx_s04_funny/cx_s04_funny_26.gif|ad119e3cd0fb1a9c524a95581326363e26861360b3c9f72393654a1c2adb2c70|image/gif|118990|-",
    "cx_s04_funny/cx_s04_funny_27.gif|1372bf52b02d94f7e729374c024d20fa66ed088cc22d58bd443c32c629f664a3|image/gif|25822|-",
    "cx_s04_funny/cx_s04_funny_3.gif|b3475947c951fb70048d430a789071431248f22b811f394d739cede9abf5b432|image/gif|60529|-",
    "cx_s04_funny/cx_s04_funny_4.gif|640a2f4047123a8e3d74875d2bb859bc6fab44730fe9ddb1d66e606be35ee91e|image/gif|3401|-",
    "cx_s04_funny/cx_s04_funny_5.gif|7722689c6daafb019f64478fac5c990a132b438d88b86917bc9837832aa14087|image/gif|20700|-",
    "cx_s04_funny/cx_s04_funny_6.jpg|60aa51d012d28e2e0b6bdb4d5e84f30f15f28d11a9ed1920f89155e8d8f94af6|image/jpeg|7102|-",
    "cx_s04_funny/cx_s04_funny_7.gif|3b4f395e7cfff656084f16f6400e6bed2b2171e5cacaf526e1aebf23f1af1740|image/gif|37956|-",
    "cx_s04_funny/cx_s04_funny_8.gif|476e916b08fc5779341e39654ae380e7301299d49d934a169818b2771570844e|image/gif|14335|-",
    "cx_s04_funny/cx_s04_funny_9.gif|6e3208552aa20a9f8e3eff0ca9d72c014fb9ca5ec2718414701ee21f6b43ed31|image/gif|31573|-",
    "cx_s05_spray/cx_s05_spray_1.gif|5dc9f7b73b88a86196791ae60a0d87a3ad849b3a598604e77cfd3f6ad140e25f|image/gif|34300|-",
    "cx_s05_spray/cx_s05_spray_10.jpg|f5661178bf440b2095dc29ee799314bedbd10109267ddce04136f554485f6cec|image/jpeg|3071|-",
    "cx_s05_spray/cx_s05_spray_11.gif|d914f602c31c63417035427f2ed224db05e8102fe44cf4464b41ed32ce5cc93d|image/gif|15626|-",
    "cx_s05_spray/cx_s05_spray_12.gif|4fec86eb0515ec2bd58904a137c3dc3ebeb2b9cf50513dc128569bb70470dbac|image/gif|37767|-",
    "cx_s05_spray/cx_s05_spray_13.gif|f605f334e2ba2b63e6a91fe28d8ff157219d7fe679396850a0a089ff5b398776|image/gif|16005|-",
    "cx_s05_spray/cx_s05_spray_14.gif|0b1f268613c8e0c0388665bcbbff79b9bd457939cdad74d3f62cdae084f587b1|image/gif|15461|-",
    "cx_s05_spray/cx_s05_spray_2.gif|a72ec2b2dc74b6a86b082f30e73e8ff00791250363ccb368d112e4dab48e5e12|image/gif|15044|-",
    "cx_s05_spray/cx_s05_spray_3.gif|4bac760f985d944cec026119591468ca81a89a08e13e73c5a864c9f016cdd191|image/gif|15559|-",
    "cx_s05_spray/cx_s05_spray_4.gif|6243ce09ce97135e6999864b016cac6565a5a501edffe4f6293dd5653df36123|image/gif|39610|-",
    "cx_s05_spray/cx_s05_spray_5.gif|42e7a9706858470973720b154a20d04513d45f2633fa46378d93ee94908d071b|image/gif|6378|-",
    "cx_s05_spray/cx_s05_spray_6.gif|5ccecbe6aa24397569f706340c040b3255f368796c1631777838daa09222e1f4|image/gif|13507|-",
    "cx_s05_spray/cx_s05_spray_7.gif|56e7b6f6028681859a7128835e55052b4b6545a68ee3865da5337ac158c973c5|image/gif|17435|-",
    "cx_s05_spray/cx_s05_spray_8.jpg|48b4af1c011e3d565d2b2ad0d0d858c984825c7e755d52b15aa1f40cdf6155d9|image/jpeg|3041|-",
    "cx_s05_spray/cx_s05_spray_9.gif|5d87362f9ddece8bb8e2ba882d1eeb2273a13fecd738197df8ca819a763db588|image/gif|16026|-",
    "cx_s06_cuteBoy/cx_s06_cuteBoy_1.gif|0ede98433b06a33474b112067e3843c707d8c2238833a6c5d8c4afaa374d5d29|image/gif|27165|-",
    "cx_s06_cuteBoy/cx_s06_cuteBoy_10.gif|050ced2f18a2783813e123ec7c4a142b5a0e1892eb095bff47f03114bf7dbb76|image/gif|115750|-",
    "cx_s06_cuteBoy/cx_s06_cuteBoy_11.gif|82243b4757cc2a5b9a35f5e1abcd44b0b4affe2efd05577ee365cbb1023e79b3|image/gif|109199|-",
    "cx_s06_cuteBoy/cx_s06_cuteBoy_12.gif|7f770f5d87a9bb9c3a66ce8b3eb1e1b72e7d372bdcd3a44025530f130ac352cf|image/gif|167702|-",
    "cx_s06_cuteBoy/cx_s06_cuteBoy_13.gif|5015665c19df242f6c440e08bb60c0e283614ebb74ae38efa57ae16270efe5f3|image/gif|91387|-",
    "cx_s06_cuteBoy/cx_s06_cuteBoy_14.gif|31cefff79543d5a0827a31f4e60a0d95d029af628a0c8ba4e6685e46ed3fbd7f|image/gif|271475|-",
    "cx_s06_cuteBoy/cx_s06_cuteBoy_15.gif|58972ffd9f267c7995d185417e4b9f9f8734724a18b70a459e346aa09d630c32|image/gif|21582|-",
    "cx_s06_cuteBoy/cx_s06_cuteBoy_16.gif|ee47b986aae639f3c8de73cd9731cdc495c279f8cd52da69408eeb3d7038d006|image/gif|221700|-",
    "cx_s06_cuteBoy/cx_s06_cuteBoy_2.gif|2da6684b8058375d27e2466ef3fb3a3d1a1e5844a6ace4da09fa41454d04379b|image/gif|47468|-",
    "cx_s06_cuteBoy/cx_s06_cuteBoy_3.gif|9580e23cffa02bca8c4e8fe2b7f372891fd1972d425df65215cb8d47b7961a7c|image/gif|269628|-",
    "cx_s06_cuteBoy/cx_s06_cuteBoy_4.gif|2491726a979ac50f412600d9a33bda1d4d98db22b4d913431173e8270126737a|image/gif|114013|-",
    "cx_s06_cuteBoy/cx_s06_cuteBoy_5.gif|4d5068f1b042b1afc4593de3df5959bff636634da144d0ed12537dc084d928dd|image/gif|179340|-",
    "cx_s06_cuteBoy/cx_s06_cuteBoy_6.gif|d122cfd4cc2b84912308bc9ef0553610f80b8fdd6debfc172a7886b2f123b32a|image/gif|270737|-",
    "cx_s06_cuteBoy/cx_s06_cuteBoy_7.gif|11d1d513b85e7e01f8bdb7f32ae4b3b7eddcb0ec1dfb672769ad354d251f14f9|image/gif|98817|-",
    "cx_s06_cuteBoy/cx_s06_cuteBoy_8.gif|be41d9f9ef6ac62e8b49373162d5df17f5782c461fa050860f864c580c09b23e|image/gif|85723|-",
    "cx_s06_cuteBoy/cx_s06_cuteBoy_9.gif|4991c0579f10b8e28c9f52fd9b5f733f8f1d3836e6ee8bf05b0812d6078f4914|image/gif|64511|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_1.jpg|f3f8729b3dbd2483768c4ca67a7cb562907786eae7926e46611b9eefb7226ee8|image/jpeg|27052|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_10.jpg|305015f7c9857b5962fea9c060df66bcc01d50ce63f5fee0fd84e62b1d4da69c|image/jpeg|11570|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_11.jpg|472fbb093eda88cf402c86d42a1151705623a27debcfa3a59911b0f5b063ac19|image/jpeg|4393|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_12.jpg|16596ec13116e1e71e302c56b2a3f1748876028a077ae6a1f1dfd84ee2ed8be2|image/jpeg|9700|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_13.jpg|689463f458df94422eebead08cfb86858ff6e7f5ca0986e4b92b2ebf30694c83|image/jpeg|4625|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_14.jpg|efef4623a51c317881af7e2dbb096ade751efc3404a4426a5a15613d82ab9077|image/jpeg|22760|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_15.jpg|b34fbc5fa0ec63c7a3150241a68f1c0a4cadfa438df1b2b1fd8a81483d143650|image/jpeg|4093|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_16.jpg|2f4c1f937dd3e1902be25d3e53eab28d911bf54a349ab875d94df411e06e55da|image/jpeg|4593|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_17.jpg|e065f8b43c9deb5cc2fd4ba45a9af06cce3f0e9afbd57b254fb680618fd3a5e4|image/jpeg|13436|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_18.jpg|f014aa9f2cf95f7a1ba3173db64e4e444fd42d12b8bb1edb158a2ee26145bc72|image/jpeg|13111|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_19.jpg|b417a39ea795b5270bcc55d3ee3bc2485cd2972eac2030fdc160fd616dccdf0b|image/jpeg|14397|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_2.jpg|c93276c9dfa28361a94bba9ea372e1f24b52684343456ac793f786f144fe29bf|image/jpeg|6623|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_20.jpg|a23546cff6750dedc6b115708bd419b0ea811bccda18a140fcfd540f795298a1|image/jpeg|3213|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_21.jpeg|c225c4e5850c6b52ff5d4a3be0f4227e9626639ff7777013b6d4111ff885e79b|image/jpeg|15038|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_22.jpeg|25dbf9003b2cb52a20d9a62f217ceab3494ec825712bcf3a9f2ba6e53d6e57f4|image/jpeg|14687|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_23.jpeg|f221c5672fff35afa88725799a2887d4c1b2284261f5660a4146c31c92bfc907|image/jpeg|15688|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_24.jpeg|5b23198aa0644e8f265c082c59ab5616d21c58450f77cf5d29311687125606da|image/jpeg|11308|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_25.gif|24b25fe8a217d97c0eedd8572aab2b1aef0ece39cf192ad586a251186dfb6bc4|image/gif|151376|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_26.gif|843a79e9eb340ac2e0a85d476dbb884ff0a9f916b6974215aef978885f1677f2|image/gif|160941|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_27.gif|e1678c01b12815aa32024be2a5f80730aa854c1bdbfbb380b484fd06001f5135|image/gif|345295|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_28.gif|e6a2168a97fcd5ca6d92e476faacfe63a978812bb2e0444006859bfbf56a40f4|image/gif|231672|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_29.jpeg|796e77129ad88a982be72846fdd98b8cac2a422083c821a1b7e7e53237fd22d4|image/jpeg|18702|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_3.jpg|1cac769515b13577a50510186a68a73269bf9e7daace515944cae0fa908e7d13|image/jpeg|11747|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_30.gif|941a69e0bb147110f81d238a3ef8002c961a59ab0030508fbe1a1ed04f0313b1|image/gif|184144|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_31.gif|0a010837db78ada7b7114591e16e66ef1ec861c46106948da9e5ad8bbec96d47|image/gif|64434|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_32.gif|7c5975b7b69848a004126610734fac61117204b58044c8512cc26ae0a48deae9|image/gif|52136|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_33.gif|4b2baa1cc66343332a3359c3446f9ab28552bd3a5a0ae679dd0da0c480065c01|image/gif|136515|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_34.gif|2692c39a9087b0c7127162e286f6ea4938752480d645b7e7b3b7a560c5338f85|image/gif|354830|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_35.gif|05a6f71190f77aa67fe5eb3b81f81623d8a8ce0c354e4fc10567aa6d57990457|image/gif|145390|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_36.gif|944f437e6bb9697540407740ca3696d84c9f0dac07d461d4425e895a563870fa|image/gif|85419|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_37.jpeg|f311f3267f5ae9ae4f670a60ee7714366f90ebc5ae8108bb9ff614ec33ad33fa|image/jpeg|15964|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_38.png|b98f60687a5d28c17d23557717de70792add51603613322e8adf776aa90be13b|image/png|44560|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_39.png|7991f256772573c122a5aab368ee100ad3c55e126c39a0f8b4127cbd1760dcaf|image/png|64999|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_4.jpg|a65ee84b5d62a123c4cb9ee9a8bd6753c13e3ad9075a661aaf87324813d443db|image/jpeg|5810|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_40.jpeg|cd90970d560988f07d3a94e4bd3362200dd488a5b120c5ceceedc6ac9bcec3b5|image/jpeg|13493|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_41.jpeg|4e1e4846165418089e66ef7df8b4dea941573aa73d63a3954250c857965e10f8|image/jpeg|9493|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_5.jpg|6756db40b455e17637bfd6f9b34579eda180bc683abd2493c1184a801770a081|image/jpeg|15952|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_6.jpg|43ce936e906cadc0c1125bc0e70f0f39854436d41261e67a7293d355b3648461|image/jpeg|12959|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_7.jpg|a744d01cf2b6965cd387d424247d91706a35a3e1fd066799c20602811143f628|image/jpeg|24071|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_8.jpg|a473cdc5aeeeae42c614984cdeb8ca8918ba8094bd5cad80d9e3d561c2ba3582|image/jpeg|11789|-",
    "cx_s07_happyDuck/cx_s07_happyDuck_9.jpg|5d5c933bf81f5aa35f8a95d88a3280654e95838f3df2deea3184d0cfc3d5e61b|image/jpeg|12669|-",
    "cx_s08_emoji/cx_s08_emoji_1.JPG|6d50e1d798f7b94feb8cf923ecf888904f87187580a700b21240de897c7cf834|image/jpeg|14506|-",
    "cx_s08_emoji/cx_s08_emoji_10.JPG|71be15e755894c556158d1eb2bd6cbdf042e1c98a3816ed54abe803e24808512|image/jpeg|6079|-",
    "cx_s08_emoji/cx_s08_emoji_11.JPG|bb38165aeb7511da490231c30dbdbc5bf9ac1bad21c6fa5feaef5d006531ee39|image/jpeg|1647|-",
    "cx_s08_emoji/cx_s08_emoji_12.JPG|8f485e0d86a4e8671742114aebb06ec22ac24725d357146de9219a9fd8c5634b|image/jpeg|23350|-",
    "cx_s08_emoji/cx_s08_emoji_13.JPG|e702c12297fd5438fea81abea27ec2cf7723c8d9cb64481ef3d2317fbb14a8be|image/jpeg|40767|-",
    "cx_s08_emoji/cx_s08_emoji_14.JPG|45fcb8f9594f65948ae504eaf540c713b88e51454d475780a0329f15fe89c537|image/jpeg|17833|-",
    "cx_s08_emoji/cx_s08_emoji_15.JPG|f01c427ba98201774cb730ce9e612d680d62f543b28684975c32da6a8e08bf00|image/jpeg|9152|-",
    "cx_s08_emoji/cx_s08_emoji_16.JPG|b09aa40eb8482243bc5ad781591c52705aca5614d5d195bb278fc8addf6d4fe4|image/jpeg|22870|-",
    "cx_s08_emoji/cx_s08_emoji_17.GIF|4ec680578a6dc68c3616fa4968b3c308901e2201b89f9ba80172c8d7223558aa|image/gif|12604|-",
    "cx_s08_emoji/cx_s08_emoji_18.GIF|d3249cf550ae5a0678b69fc42409128c35a786ceb0f710f17900c4770dfcb495|image/gif|39036|-",
    "cx_s08_emoji/cx_s08_emoji_19.JPG|a30592a6ba6b45b30a526a3fac851842a08d8e2f73507b85b2f2ae529c201f06|image/jpeg|3738|-",
    "cx_s08_emoji/cx_s08_emoji_2.JPG|9da2421dcd8262de1ef3e3636f12733728e050627ab944088783447ad876b149|image/jpeg|39470|-",
    "cx_s08_emoji/cx_s08_emoji_20.JPG|0fa1746649ca88d6a01ba8ea05321ac32cd77b430d4da13843a956f6e382368b|image/jpeg|7685|-",
    "cx_s08_emoji/cx_s08_emoji_3.JPG|78c05309b26d97c478e8c9422a1af18d48de6d017acc992a5945dfa1b6c9f868|image/jpeg|10026|-",
    "cx_s08_emoji/cx_s08_emoji_4.JPG|99230228a6fc4670bf86f0488500d3fbc11de6eb1e551958b9a8c100412f6145|image/jpeg|21697|-",
    "cx_s08_emoji/cx_s08_emoji_5.JPG|680697e55f1d1b131d5b10fe3c2a280738b595fd19091d81dd8cafae3fdcde62|image/jpeg|22063|-",
    "cx_s08_emoji/cx_s08_emoji_6.JPG|fe814f21a71d5716191b0bbdacb76f54f7c53bf1a463b923faf8989563d4cf99|image/jpeg|42948|-",
    "cx_s08_emoji/cx_s08_emoji_7.JPG|6c4f02a2087b9bfed700a6f17054d40f17a0cee7e19523cae8bc80a128ce171a|image/jpeg|20454|-",
    "cx_s08_emoji/cx_s08_emoji_8.JPG|458b00a90038ba2b09710d1bb7df8891594091d417287c3006c9563a8c6a5556|image/jpeg|9372|-",
    "cx_s08_emoji/cx_s08_emoji_9.JPG|ec9aa46f7ddb5f636310a64a30a0239e5238a993c72eb3502e3c56624738299b|image/jpeg|10120|-",
    "cx_s10_tomAndJerry/cx_s10_tomAndJerry_1.gif|39bd07ae0cad6ee47c71f8843f11a145145a7900ea04f0a759c681b168dcf2fe|image/gif|176797|-",
    "cx_s10_tomAndJerry/cx_s10_tomAndJerry_10.jpg|c154f1af96df32f2a264c902a974757cdfb671063530d8b0fcb41fe3165b6b70|image/jpeg|12773|-",
    "cx_s10_tomAndJerry/cx_s10_tomAndJerry_11.gif|d7ea8c707a543b45ce7299d1e1d286a6f4ba30ec8f72c6d84479c153610955d4|image/gif|6957|-",
    "cx_s10_tomAndJerry/cx_s10_tomAndJerry_12.gif|320996a8c518fe8573150c4df6a0dc00fca3ff3bc167a227847b4a53b43313c3|image/gif|8314|-",
    "cx_s10_tomAndJerry/cx_s10_tomAndJerry_13.gif|d465b4f5e88ed15273ed42888fa1220849d02ca1867654ec5d354ec34ded0c4d|image/gif|12826|-",
    "cx_s10_tomAndJerry/cx_s10_tomAndJerry_14.gif|a7d34be39199a0c3542dd7634ad779ee823e55a96b5a22fd84878b2a4bfc3462|image/gif|223752|-",
    "cx_s10_tomAndJerry/cx_s10_tomAndJerry_15.gif|79c7c8bd6a2bc8b826893624073d6bb419ba21d17368f60cd287580cacaf9629|image/gif|274412|-",
    "cx_s10_tomAndJerry/cx_s10_tomAndJerry_16.gif|860bfb1253e3f8fc0e84f8b555b9487ab8d8f6182ccf9f20fca2398e818ac8ea|image/gif|248203|-",
    "cx_s10_tomAndJerry/cx_s10_tomAndJerry_17.gif|badb632aea34f6aae6870a15d91d2a5a028843a1e6ad66157336f990c98d6a02|image/gif|194931|-",
    "cx_s10_tomAndJerry/cx_s10_tomAndJerry_18.gif|b7e783fd859bb7afbe2d02a9fb71fd85250f213496ca395a529fb4a1c90ac24f|image/gif|20058|-",
    "cx_s10_tomAndJerry/cx_s10_tomAndJerry_19.gif|470835c6380909035d7fb3224c56244707b5428508e4d55943e606e1cc27823f|image/gif|92837|-",
    "cx_s10_tomAndJerry/cx_s10_tomAndJerry_2.jpg|efeb32216b24da423f065a958cd31b9e53723db09056c540ecd2b713c02fcb88|image/jpeg|38567|-",
    "cx_s10_tomAndJerry/cx_s10_tomAndJerry_20.gif|6ac50dcc6786255273539a84461ffcfcf0d254ac84dc2be3427796785af28476|image/gif|44664|-",
    "cx_s10_tomAndJerry/cx_s10_tomAndJerry_21.gif|3b368a7ca1d3e878fa72d0d6cf975122ff319b0f746ed2fe33d5a1813ca9ddf9|image/gif|122164|-",
    "cx_s10_tomAndJerry/cx_s10_tomAndJerry_22.gif|f3d47dc53b4415f418dd3b8d284522dd893035bcc6d7a363b9425381344d213f|image/gif|79844|-",
    "cx_s10_tomAndJerry/cx_s10_tomAndJerry_23.gif|59cc034299e6910b13216080e5f3bdcf626ab97c2b973f42a7f0666b588cceb5|image/gif|98068|-",
    "cx_s10_tomAndJerry/cx_s10_tomAndJerry_24.gif|82f141d0cd2a4422f7c74f5f313d390f9e3de688d1379da6b1734417f8f6541d|image/gif|76517|-",
    "cx_s10_tomAndJerry/cx_s10_tomAndJerry_25.gif|6f8eb3370b88b2de4d6d25af3a8b1c27a94eaefb1f17c89a406fe171077a6e60|image/gif|48442|-",
    "cx_s10_tomAndJerry/cx_s10_tomAndJerry_26.gif|0693f0c1bb4af47f1853f89a5f4c0b4b74d5c71abb43e9fd3f052f62da53d009|image/gif|126298|-",
    "cx_s10_tomAndJerry/cx_s10_tomAndJerry_27.gif|b78e7e90ff447e19bdb901fa38f14040026ebfc654742fed26c359499df5e635|image/gif|76017|-",
    "cx_s10_tomAndJerry/cx_s10_tomAndJerry_28.gif|992ff4022724c690a7f9db823da5faa1f302bb9da5f4435a6ec9e5c49550b0b7|image/gif|149886|-",
    "cx_s10_tomAndJerry/cx_s10_tomAndJerry_29.gif|3b0db74cc19a67de3b5e2dc88650fb4591bbad2914b2dc90ee9eaf50b6cedaeb|image/gif|57575|-",
    "cx_s10_tomAndJerry/cx_s10_tomAndJerry_3.jpg|467a60b602a4f64cf79c528fecf46a7d733b0607d0504690ffef9a603e8cb77d|image/jpeg|30593|-",
    "cx_s10_tomAndJerry/cx_s10_tomAndJerry_30.jpg|3502343c3b46b09301e2127a85972fd324ae620cb3278152fc207e91c442b28a|image/jpeg|31969|-",
    "cx_s10_tomAndJerry/cx_s10_tomAndJerry_4.jpg|885d4edec068195d3711e912d285b8792986525b9b7aef47ddcd9f6e47c30ffe|image/jpeg|13564|-",
    "cx_s10_tomAndJerry/cx_s10_tomAndJerry_5.jpg|856a3d50a89843b0920461974794f5b6d7dcdcc6249bb45673430ff65ba90c34|image/jpeg|52447|-",
    "cx_s10_tomAndJerry/cx_s10_tomAndJerry_6.jpg|c3d93b29897fd001c2131e9f92b4d7a67bc78a5ac04509a7c46b82401f7090fe|image/jpeg|30582|-",
    "cx_s10_tomAndJerry/cx_s10_tomAndJerry_7.jpg|224f09f33c6cf24b8d3c8241335f5788b7c7e4eb0adf8b0e1de14048a1a7256a|image/jpeg|6525|-",
    "cx_s10_tomAndJerry/cx_s10_tomAndJerry_8.jpg|ea56d21853513bad3a4c0e0f83d920116772551bd55402e2256bde53ac6fa05f|image/jpeg|46433|-",
    "cx_s10_tomAndJerry/cx_s10_tomAndJerry_9.jpg|ed95a737e5821568ed627827f5908321c1206027664e71c3705027d7ccc0a7a5|image/jpeg|14966|-",
    "cx_s12_shows/cx_s12_shows_1.jpeg|699e01438a3d8ab125c4b83472ef30f6d888a93be3392ccdadc303f008af7c5c|image/jpeg|27126|-",
    "cx_s12_shows/cx_s12_shows_10.jpg|9dbb648e99c7fe0a0522930df5bdfcbd043a08b18522fe48f361f0870d8a81fa|image/jpeg|7753|-",
    "cx_s12_shows/cx_s12_shows_11.jpg|0b5213cd11e538220d22f0412bf692fd345c6eae3b21a91fc809ef3df6a1dc05|image/jpeg|4950|-",
    "cx_s12_shows/cx_s12_shows_12.jpg|9e3b54d5fb9375b647cf3279bc6fba5135c8bffa09076490bdde74c0e9e04f61|image/jpeg|9235|-",
    "cx_s12_shows/cx_s12_shows_13.png|ceb28d653d3cb218cf3a03b2278d7f717eb90143d005eedfece83938c1d38980|image/png|301232|-",
    "cx_s12_shows/cx_s12_shows_14.png|08b05f396bd16506a037893daec98621fd12ecd7ced7400ab389c082c32b4d0a|image/png|313693|-",
    "cx_s12_shows/cx_s12_shows_15.png|6f08f27e61987e077ad13c9e21e80cc5f9dd08adf2a7c7a327aae69e5cdec31a|image/png|111262|-",
    "cx_s12_shows/cx_s12_shows_16.png|0aaf19c2d83f8a36f5ffde52a397816f5101cf278c7df07d11db6de3aaf9237c|image/png|111556|-",
    "cx_s12_shows/cx_s12_shows_17.png|170c19970b50145ed5f274c2daed6221a9e0eb2ea6097a684be6a685201a1aad|image/png|98177|-",
    "cx_s12_shows/cx_s12_shows_18.png|b70a3317663212612b5b9230617ed6957f39b6a2710540e061763c88b1f52584|image/png|85739|-",
    "cx_s12_shows/cx_s12_shows_19.png|c3d10091f05c4d44c0abed39b616ac7d03b833aec7af84c4b2eac278384389eb|image/png|124657|-",
    "cx_s12_shows/cx_s12_shows_2.gif|33cad8b3f4ba71c2cf275403ccf2626be39a561eea2a5190b13451181b679c36|image/gif|896323|-",
    "cx_s12_shows/cx_s12_shows_20.jpg|24b214c0f184475f0f36a1ca6cada7fc3e64d4041adecbaad6ae1c030ca2ce48|image/jpeg|9435|-",
    "cx_s12_shows/cx_s12_shows_21.jpg|6919e353dfb1b1907c3bc6060a3463406d31c405b6130453e9cb484441fb8c88|image/jpeg|7921|-",
    "cx_s12_shows/cx_s12_shows_22.jpg|c279b9b08e50cb5d4422e80a90108d26a93674b153f61095ef345579ce94b177|image/jpeg|9046|-",
    "cx_s12_shows/cx_s12_shows_23.jpg|01ae0993b03694de34295017477768a213df1482e75c067da1327c06b1f045e5|image/jpeg|6703|-",
    "cx_s12_shows/cx_s12_shows_24.png|a51714d81d3d1deeaaae8d8be702805578b738b4e61990a1345ea41ea207be0e|image/png|30121|-",
    "cx_s12_shows/cx_s12_shows_25.jpeg|4f1bae201077f23507b8350de517c9de199dbd43b606125647577b4aabfdad22|image/jpeg|6173|-",
    "cx_s12_shows/cx_s12_shows_26.jpeg|5153e204d7d4d8c8d938ddab4fdf5d00a205b27bbd0608808a2bd71d725f44e4|image/jpeg|16916|-",
    "cx_s12_shows/cx_s12_shows_27.jpeg|3e6d9d1cd9eeebbdddd2efa780243d23579f82e9b3e1d3f743f5c703d22046d0|image/jpeg|5141|-",
    "cx_s12_shows/cx_s12_shows_28.gif|ea97ec993e6c14df15cb0c60f8c1c21ff0f46fa8ccdc0db3c115db7a23376662|image/gif|213503|-",
    "cx_s12_shows/cx_s12_shows_29.jpg|870a99e490308b2722947700b14ba6552adcbbac8480d5948e95e08d0b118345|image/jpeg|18022|-",
    "cx_s12_shows/cx_s12_shows_3.gif|53aceb1098f103d76d6552d2603b2195e9273820c6bd00702a03a50cdf557996|image/gif|749057|-",
    "cx_s12_shows/cx_s12_shows_30.jpg|ff20f119b86616884bff8a93f866b373fbffad2e0cbe944efb79a7f0e1d53478|image/jpeg|18439|-",
    "cx_s12_shows/cx_s12_shows_31.jpg|dabfc2d66060c091eaba8a9551f712c96f867e82b7e2cf3da6a78701fd904e4d|image/jpeg|6008|-",
    "cx_s12_shows/cx_s12_shows_32.jpg|60fa80afda8e46e18bf5269568bc56aa5322e054842615b8fe63957aaf21f504|image/jpeg|12123|-",
    "cx_s12_shows/cx_s12_shows_33.jpg|5e615edcb050aa1d2dbce8917dea6de959f8df49a8243b9914a77e5d18e417aa|image/jpeg|20402|-",
    "cx_s12_shows/cx_s12_shows_34.jpg|568bf8b4ba9ec28c6cdce64b8244fd740adaf9b3867c0d47203330c25bfd04a6|image/jpeg|36293|-",
    "cx_s12_shows/cx_s12_shows_35.png|08409e5df75f88ea3fe9da53eb7f53a2a03331932752438b9e851d2c606b26d1|image/png|76437|-",
    "cx_s12_shows/cx_s12_shows_36.jpg|63164d54509e56aa6a3a05ea818e51062f72139f3684b43cc7678e9072819e86|image/jpeg|15479|-",
    "cx_s12_shows/cx_s12_shows_37.gif|66f094364432585f75d05ae3439cdf6477d2e0ed99f30e87aaa6cf8aff195c09|image/gif|427456|-",
    "cx_s12_shows/cx_s12_shows_38.jpg|dbd7f95001de10b525651bae8d97a5a8513427f4faa568a64680c443fb183e8e|image/jpeg|18262|-",
    "cx_s12_shows/cx_s12_shows_39.jpg|0c9377a5e948f27c0538b5da93e6b3ef7d7a0c7fb7e8cb086c9442883ff61ec7|image/jpeg|46313|-",
    "cx_s12_shows/cx_s12_shows_4.gif|94e9353bdd91861b452512a5a72d381fcf3789c2ea53f9dd1a0fcde476c7b350|image/gif|657979|-",
    "cx_s12_shows/cx_s12_shows_40.jpg|f9866a03ada1f17dfaaa70eb90413cd6997ee822f58a0f08efa909cb0da395c6|image/jpeg|10098|-",
    "cx_s12_shows/cx_s12_shows_41.jpg|3b5117ecfcfc22c34f007e4024741afa9673a89ccd5e8a297337a03b88bf149f|image/jpeg|7673|-",
    "cx_s12_shows/cx_s12_shows_42.jpg|0c2db80d2168671055644ef5a5e750abfae93404aed8df0f79e8283165ae9cd2|image/jpeg|9864|-",
    "cx_s12_shows/cx_s12_shows_43.jpg|82e0c61a6bc65fad5271ca88172ab04f1d1653e60db5cf154622be5359476d0a|image/jpeg|23244|-",
    "cx_s12_shows/cx_s12_shows_44.gif|980b69b560754317d2e892bf728b785e3997f59d6aaf58cbf59df2df01a05cc8|image/gif|272707|-",
    "cx_s12_shows/cx_s12_shows_45.jpg|a5a69f69bbaa6917d52635b7f89f936a6c44e65c054e223171df18b239e7b5b9|image/jpeg|8742|-",
    "cx_s12_shows/cx_s12_shows_46.jpg|9f3c5967889b1b39a04cbdf0f620a1c71e138e4bbf152be3d316893cfccdebf2|image/jpeg|12092|-",
    "cx_s12_shows/cx_s12_shows_47.jpg|d745e71190ec8d9306e227449aaed518a8d9a69aa11faf6d8d7c49f9b3173fa0|image/jpeg|12128|-",
    "cx_s12_shows/cx_s12_shows_48.gif|0303920cb22dbfd5488721a37eecaf8184e5486bfe045f867669ec2b09ac0a7c|image/gif|636040|-",
    "cx_s12_shows/cx_s12_shows_49.gif|a2913a6289f563b9b77eb59767038218703359cb344ed3ae5d8e685cc460b329|image/gif|466420|-",
    "cx_s12_shows/cx_s12_shows_5.jpg|02712a6d63162072b760b03d1040a33d0737b81a280fcf650449518879c2c0ab|image/jpeg|7908|-",
    "cx_s12_shows/cx_s12_shows_50.jpg|19fb1b2a1b5f580f2523427e01b57885ad60ebf8e4adf05a19189b97196a536c|image/jpeg|12126|-",
    "cx_s12_shows/cx_s12_shows_51.jpg|175fc1e040b5e2a00e5081ece7f6ccbf0e7e24054dd39e2618b40375b7b3a9f3|image/jpeg|4693|-",
    "cx_s12_shows/cx_s12_shows_52.gif|8cd45d3597aff06bfa5ae59b432a97fdf15dad3dd5888bacee11b604da1b9063|image/gif|867515|-",
    "cx_s12_shows/cx_s12_shows_53.jpg|6db0cf933b60933818b67aa42f27327f14b23ee31c5c0bd8d0a24375d88b1a77|image/jpeg|8881|-",
    "cx_s12_shows/cx_s12_shows_54.gif|7bedf07e900af4b780650b752bae9e8af342c35c9c96b2505755423123d87d48|image/gif|966404|-",
    "cx_s12_shows/cx_s12_shows_55.gif|c2b56c6aacd76f3c19adb9c8ea3ecda487e68220b95efb6e104729b700dfad67|image/gif|750496|-",
    "cx_s12_shows/cx_s12_shows_56.gif|a9f013df99cde128f96c0feddcd460c79fab99141d9db6af6c46791965b106df|image/gif|880043|-",
    "cx_s12_shows/cx_s12_shows_57.gif|477c75664c92d918836a6a532a6a8154eb1d686a058b5b07b561f4e902de3abc|image/gif|652726|-",
    "cx_s12_shows/cx_s12_shows_58.gif|d6179b91901f8efcdf9636a23e050c8283ff481a8de75ff1981c4902be32250d|image/gif|830046|-",
    "cx_s12_shows/cx_s12_shows_6.jpeg|1f987ab1916dd2637c343ce6255d2722ef55f5d9cb85d4379acd450754d2ab91|image/jpeg|24766|-",
    "cx_s12_shows/cx_s12_shows_7.gif|49b64a797ab475f3e792cbee500eada9e09d2a11fe074357ab300d8604288674|image/gif|780074|-",
    "cx_s12_shows/cx_s12_shows_8.gif|c6b17e057f04a119f570b9b86dad743210c61de8ed187a274ebff2711c1f6a2c|image/gif|341496|-",
    "cx_s12_shows/cx_s12_shows_9.gif|de104fce590ae1a2273698f673ee47d6d3f74fd829ecd7d63140956f22cc9c74|image/gif|691046|-",
    "cx_s14_mushroom/cx_s14_mushroom_1.gif|46f8c99d23e030bfb018f8c090bb124434ab3a6f0c10c73a74ca8f2b8e70e809|image/gif|22573|-",
    "cx_s14_mushroom/cx_s14_mushroom_10.jpeg|860d2a8b028fb911e1a276124dc786065e0bb310df396a0f7ad008a7f13d34a8|image/jpeg|6414|-",
    "cx_s14_mushroom/cx_s14_mushroom_11.gif|0549ec8aa21b12d76db377a5be8c0cc72ecd16db0dd87c9bfd9a3ad0f5a1b328|image/gif|96658|-",
    "cx_s14_mushroom/cx_s14_mushroom_12.gif|92dfc1eed7b1dc3d79d675d74a219ad8aec7a041d2744cdd767288840cb72225|image/gif|118283|-",
    "cx_s14_mushroom/cx_s14_mushroom_13.jpeg|891a75aad23bb1017135fee55019bccb9406d530b80d146228388a6b85c6ede0|image/jpeg|12850|-",
    "cx_s14_mushroom/cx_s14_mushroom_14.jpeg|b25ae84c70328b9dcfb156963bd25cc3b36762073c177e20eea86fdef5868acc|image/jpeg|23148|-",
    "cx_s14_mushroom/cx_s14_mushroom_15.jpeg|19f9faa8e309f8d29718fd86a08fa3e59a6ba224899ca8ed91135cd2cdec3670|image/jpeg|26743|-",
    "cx_s14_mushroom/cx_s14_mushroom_16.gif|2a89f5d83924aa509f1f37341d20299989826184bc6ad91321f3898f3a62a8d4|image/gif|108550|-",
    "cx_s14_mushroom/cx_s14_mushroom_17.gif|565283ac43f541512211dceca9c60a74c0b0537265d664d3263fed67853f78bf|image/gif|296305|-",
    "cx_s14_mushroom/cx_s14_mushroom_18.png|bc94fe1b74eaa483273f73c0e948b9cf4e4a87534a9cb1e93d3dc897cf99519c|image/png|30232|-",
    "cx_s14_mushroom/cx_s14_mushroom_19.png|01066ff880f422848ca163f526103f156e0ab017f3cda1e7d4177f306226d048|image/png|27553|-",
    "cx_s14_mushroom/cx_s14_mushroom_2.gif|542f68da2501f85666b2428bb67623ef9aba3e5ba0467da4e7746a361d5a97aa|image/gif|119982|-",
    "cx_s14_mushroom/cx_s14_mushroom_20.gif|73a0564dc92611a0b71426b3eb21506a2084517ffb3aed3ecf21721a609df897|image/gif|12380|-",
    "cx_s14_mushroom/cx_s14_mushroom_21.gif|fb05f08e1f73da102a636ffbbfb7b14c152a5a92d74ec08825fd444842998eab|image/gif|33712|-",
    "cx_s14_mushroom/cx_s14_mushroom_22.gif|6fd917de150182b96ecefae847bd3b21c00660a37e2111ea28c60824100a0def|image/gif|46703|-",
    "cx_s14_mushroom/cx_s14_mushroom_23.gif|fceb83b3b0ca565916fa8ca16d10a9518de67d8bd987a9015b9b12c8476125ce|image/gif|67507|-",
    "cx_s14_mushroom/cx_s14_mushroom_24.gif|2a3cfe555f79d339cba54b30c8f6fa89fa6c25fab59f0d5cb2b09eb7fe36e3c7|image/gif|17367|-",
    "cx_s14_mushroom/cx_s14_mushroom_25.jpeg|ad88b6eb227bb6220e9c6d9915532b8b8a25aa69b171c1b95ff7e984d8e96eab|image/jpeg|38637|-",
    "cx_s14_mushroom/cx_s14_mushroom_26.jpeg|1a7a5d9c8e19fbe674039f21038b5c2ab3922713ffaa6f9d55596e4bd4d6947d|image/jpeg|32417|-",
    "cx_s14_mushroom/cx_s14_mushroom_27.jpeg|13c18c4b5d3c48124d75c43ed32448d4fa6c413dee680110f4632a85fc9edbef|image/jpeg|13282|-",
    "cx_s14_mushroom/cx_s14_mushroom_28.jpeg|b71242a04fb321870a1d5aa0a367c09b893b37f7270e28e3b75f19811046ba0b|image/jpeg|38848|-",
    "cx_s14_mushroom/cx_s14_mushroom_29.jpeg|19758feea34b9e9499e10b956a226b50388216e3ab60c0f51c2283f20d29904c|image/jpeg|19889|-",
    "cx_s14_mushroom/cx_s14_mushroom_3.gif|5f48ec9ff8c2c45e1b174431984f87fe48475e76363e90442f3b28daf99ea9a5|image/gif|24958|-",
    "cx_s14_mushroom/cx_s14_mushroom_30.jpeg|5d3ec22898734d8f89f352551d323cc9dbb8ae62f107830212f788193d8a486b|image/jpeg|18753|-",
    "cx_s14_mushroom/cx_s14_mushroom_31.jpeg|bf953a5d06225b5a79c9befb79ad49746677592f57a26ea7066db3f5b634cbc7|image/jpeg|34953|-",
    "cx_s14_mushroom/cx_s14_mushroom_32.jpeg|cb01069fe780eb09602130dd699e32c471ca99e1d6b22e11e53ef570b0013848|image/jpeg|40449|-",
    "cx_s14_mushroom/cx_s14_mushroom_33.jpeg|b65ec190b50eef29c814a1c98b6dc1ec5b91a13bcee314fcf0e9967fbcfa646a|image/jpeg|17256|-",
    "cx_s14_mushroom/cx_s14_mushroom_34.jpeg|dffb5b91f7b342e37cff812bafd745b7ebb39119ea102578c9f1bd0d2efd4c8f|image/jpeg|16812|-",
    "cx_s14_mushroom/cx_s14_mushroom_35.jpeg|200227c274809606f2e1c4ab950250f5e797e3c41481c8db7db7bc39f5f99f2b|image/jpeg|13018|-",
    "cx_s14_mushroom/cx_s14_mushroom_36.jpeg|8ff2acc7c3abebfac3fa1acb05d683f3cee5877343eb72da6b1fdff4ec042da1|image/jpeg|34474|-",
    "cx_s14_mushroom/cx_s14_mushroom_37.jpeg|0698374c8dbb3294c52204f02bda7e879d1c64ec8143636d5a59ce467570c04d|image/jpeg|33333|-",
    "cx_s14_mushroom/cx_s14_mushroom_38.gif|fff4400e044981df1f4dbe9ea515719383457204fda3114cdced8c5cc38c29bf|image/gif|15577|-",
    "cx_s14_mushroom/cx_s14_mushroom_39.gif|b4826566027a89a5e792b3c31e2e9708fa640587752ef89a7d861a1d0c6aea4e|image/gif|20338|-",
    "cx_s14_mushroom/cx_s14_mushroom_4.gif|3edc1f3c78a29babbdc7bc3dbd0956af873264e3f4892b8267cb5df72e50474b|image/gif|15841|-",
    "cx_s14_mushroom/cx_s14_mushroom_40.gif|5f8e8dac9e86917ab0a78175df8b1f810a9d1ab8b3cfaaf319e9e47d0d42ff7d|image/gif|70271|-",
    "cx_s14_mushroom/cx_s14_mushroom_5.gif|7b377b6c5d4ed8aa15a6de38467bb8f47cfa0e303af4112eed6b00acc8c50112|image/gif|12963|-",
    "cx_s14_mushroom/cx_s14_mushroom_6.gif|582d6e913db6f1ca638c868c34dd5681dd9b42d9e3d0495fc9e1866c24109589|image/gif|94258|-",
    "cx_s14_mushroom/cx_s14_mushroom_7.gif|3ceabbeb53a24b501aa67f6a1bcc389b28e630819a1cc802e5b04b7f4d070e0e|image/gif|121685|-",
    "cx_s14_mushroom/cx_s14_mushroom_8.jpeg|a5121896d6e172caab0049441fe0ec3fd413f5f9222ae907e2d06fbd50d94fd3|image/jpeg|11655|-",
    "cx_s14_mushroom/cx_s14_mushroom_9.gif|a2b872647a02b062b757a2315a1cef28e0e4a0828441958a2610c301578e7576|image/gif|53108|-",
    "cx_s15_fruits/cx_s15_fruits_1.jpeg|e4f3f0caedc772a3247193b25a0798151efdcab492fd0a9ba46db0541d7caf47|image/jpeg|16329|-",
    "cx_s15_fruits/cx_s15_fruits_10.jpg|def307f11057db722b4af2c3efef517ebb362fad50fa6669b968fa58bccbc2b0|image/jpeg|8382|-",
    "cx_s15_fruits/cx_s15_fruits_11.jpg|c19f653969ad858a3ffa29d2aed1058b281db1b6dbe0f2c449c59f64f96fad39|image/jpeg|8992|-",
    "cx_s15_fruits/cx_s15_fruits_12.jpg|9b4a278aa194d840921537c9d40659353475ec8f58ae33dba8aeef3b8ec445c1|image/jpeg|12295|-",
    "cx_s15_fruits/cx_s15_fruits_13.jpg|efb9417713659a974d5a6e4959be7f95da1c6a9cff1c0c9ea6284237f4a9283c|image/jpeg|9827|-",
    "cx_s15_fruits/cx_s15_fruits_14.jpg|ce850c91bee3590ebf58966c7908db0963920da5cfeda41c8cff6244dc8640eb|image/jpeg|9317|-",
    "cx_s15_fruits/cx_s15_fruits_15.jpeg|e1f4809c12227fa22a2c7c22d6aa42b3e8b1abf987755dcdfa55034522302268|image/jpeg|32621|-",
    "cx_s15_fruits/cx_s15_fruits_2.jpeg|166ad25096339dbedb51681971f7e09c99a39e96d2665896c01560c4968bb2fb|image/jpeg|15091|-",
    "cx_s15_fruits/cx_s15_fruits_3.jpeg|3b274ec618339ac8b98ac90e24f1df77130b3ead95fcd33fb78eb1197a0ee884|image/jpeg|20030|-",
    "cx_s15_fruits/cx_s15_fruits_4.jpeg|3889e5eaa7d6d4bfa9ce7aee9bed88a4137b182c6e657f95ed8d220e40b37c6e|image/jpeg|28671|-",
    "cx_s15_fruits/cx_s15_fruits_5.jpeg|f20911d030061fdcd2674076783f4112d9e6f385e36d815836bfe773c4b06e0c|image/jpeg|27143|-",
    "cx_s15_fruits/cx_s15_fruits_6.jpeg|0d41a54884d8cd45ec9e8fe063db44094f5d62ddbb2a3179d29b4a308da5c89e|image/jpeg|26489|-",
    "cx_s15_fruits/cx_s15_fruits_7.jpeg|b73c3ad3127c93f470133fe950c8bab9c6ff0a51cdc43ad8fe3a487076b475ab|image/jpeg|20251|-",
    "cx_s15_fruits/cx_s15_fruits_8.jpg|0cecc4f0ef07cf73619b75bbcb8c66ffaf97c107718dd23b37dd6f3c91744f7a|image/jpeg|10725|-",
    "cx_s15_fruits/cx_s15_fruits_9.jpg|4d743095579659ed554b9c5b16a8d4cf9848f929ef7185ea802db446f17afe76|image/jpeg|9912|-",
    "lt/lt001.png|181988b63f4ca8eab40aed64e58e5cf6e9cf17c958861ec2632760ef8121c324|image/png|29281|lt/lt001.png",
    "lt/lt002.png|216bf8d1cd9d17328449f4a5c7ee3e80ec4d717098ab299ae10193a568740a05|image/png|35087|lt/lt002.png",
    "lt/lt003.png|74db4c1a5c1e8e4dd658667eb5e84ebcdb132c4b839035eb333cdc0c5375564c|image/png|31703|lt/lt003.png",
    "lt/lt004.png|1a36fe12f021e50e20c5efc22d1fbc0333201ac32d065a4d172d6e24d720e50f|image/png|20651|lt/lt004.png",
    "lt/lt005.png|d4e3a1e0b70bcf81c75b427e0c77a18bc510a042048def9ce4f9916fb9d10088|image/png|32617|lt/lt005.png",
    "lt/lt006.png|22536918299bd4b5c9321694bc8134c8aff25f153c2e655f2d6fd92f94e637f6|image/png|36879|lt/lt006.png",
    "lt/lt007.png|217e6eb980b19bfef9177efe3c21b2e4d4fc4656d74cd3d26f2818ab13edb208|image/png|37384|lt/lt007.png",
    "lt/lt008.png|3d0faff72da3b01a95425177b28c8c91c3c0b487659e644162a6e8c8a172f8e3|image/png|29984|lt/lt008.png",
    "lt/lt009.png|4b949e5eccf06627c9f7f6914d4db94ba87bbefb88e8f7a7caadb436724ba38d|image/png|34015|lt/lt009.png",
    "lt/lt010.png|ce782af94d2763d954e1e8ac03132886a1fdea5fd060cabe8c90817ae90fd00e|image/png|39788|lt/lt010.png",
    "lt/lt011.png|808cb959ed1c2b307e23c4ba1c7a6c7b867e75f99531086b3d0ce34c7f80c3eb|image/png|45019|lt/lt011.png",
    "lt/lt012.png|eb2f971940084cded9679100080e3bbd31aafc9af7108b6fdeb63e60eafde9b8|image/png|37497|lt/lt012.png",
    "lt/lt013.png|0ce3cd6f6bd644db37d0a9b8787b70663e29e097a59c4dcdff846eba1174e9fa|image/png|31744|lt/lt013.png",
    "lt/lt014.png|1b68c0624acdb008e4c78c399a40fffd967bbd6e2ecf983e51e7aa358df304db|image/png|33366|lt/lt014.png",
    "lt/lt015.png|bfa6b1ecd097d1d5f2d42fba7031e1cbbc47bc94dafef1f4d41a17ae1237dec3|image/png|31912|lt/lt015.png",
    "lt/lt016.png|90894d0f7057d3b23df8e6fd0e576555e349a0009517214808022e1e2f3e1a1e|image/png|30892|lt/lt016.png",
    "lt/lt017.png|bcde46408aab76ee11cf5981c18d6775559aba8b9730a657b7235f9fce4e3e2a|image/png|37510|lt/lt017.png",
    "lt/lt018.png|5546c1280ede9ff2dcaed8da0358e5872f78ccf1ece261bd9cdfbe09a39e8b3f|image/png|21643|lt/lt018.png",
    "lt/lt019.png|33098b1501f147b5f9b123042c115411e97f7ed7ec214b99479b7c857ae20790|image/png|37943|lt/lt019.png",
    "lt/lt020.png|189a172a64590cdd92319990db3234922f385d350f6054fd3bf3523ccab7bfb4|image/png|32750|lt/lt020.png",
    "mina_planet_20261023_7a0e6eabd992/mina_01.gif|674e85744784e99e7da7b6913a98b7ee42f4afc860b0eb5029fd54b404cad348|image/gif|934196|-",
    "mina_planet_20261023_7a0e6eabd992/mina_02.gif|15dd206c6f461e32b2335812b96a7ee74a047ecdb33257aa10bfd5a9893cae22|image/gif|564192|-",
    "mina_planet_20261023_7a0e6eabd992/mina_03.gif|b0d144a3b1b8f76236fc5487aa4eeb1a4d925c5de68677198c91f1d351889d34|image/gif|873238|-",
    "mina_planet_20261023_7a0e6eabd992/mina_04.gif|7e298176142a1043dea6f6dd7a16f29ecf71764813d0de34795721d899aded1c|image/gif|1239126|-",
    "mina_planet_20261023_7a0e6eabd992/mina_05.gif|d1d8cbbe04de0da07d8b172ddd2b3bf89f748f4857cc4d55fc256533e9702b1b|image/gif|712357|-",
    "mina_planet_20261023_7a0e6eabd992/mina_06.gif|0d2c8a069950e9a66db58fb945fb18ff2f84ce4bd5221ffc0f350c3ed6ce32b8|image/gif|1138408|-",
    "mina_planet_20261023_7a0e6eabd992/mina_07.gif|3ce062a2d3c9bead92f2a13ff3351864ea28116562874ba3839ede68254d65a8|image/gif|631301|-",
    "mina_planet_20261023_7a0e6eabd992/mina_08.gif|3bbbcbd272d5b1d25e40101f9e1e909cd47157195fa71501e2a12b0f2f555a18|image/gif|383177|-",
    "mina_planet_20261023_7a0e6eabd992/mina_09.gif|5a5a72c4f6d7573a8464ce3fcf9d7a1352b7bcecc8347be09700dd7e9ed20a05|image/gif|662166|-",
    "mina_planet_20261023_7a0e6eabd992/mina_10.gif|25104c161ec0fdd8fbdb0f2146bdea0853e09122f1cab4f07b3d6edba14ebce0|image/gif|972507|-",
    "noto_cats_20261023/1f638.gif|dc3a4277860571add9321c5b75b248ecc159602405dbab04ed4e36dcbc73ef68|image/gif|355166|-",
    "noto_cats_20261023/1f639.gif|d357898a22f69d2780f2b0ea802db0d718ed9fbef600dcf34a15dc0cea1b57f9|image/gif|403405|-",
    "noto_cats_20261023/1f63a.gif|7a747917786aafe72c19ffafe745c6eae05b7daf1f74f1bcb74fd253fca1d23d|image/gif|198111|-",
    "noto_cats_20261023/1f63b.gif|9ad97ecbae5746ec5eb69d9b09e6ad5e72057d04b0bccafa12411b98f2834c42|image/gif|330876|-",
    "noto_cats_20261023/1f63c.gif|104d254a3fb099252bb7514356709cc583432f90d2d7dc1e9d1add314b5e9801|image/gif|166012|-",
    "noto_cats_20261023/1f63d.gif|1c33c64d5648bb6aad9201f698ce5a8c9d197c1f2e372db8ce628eaefeeeb10f|image/gif|260738|-",
    "noto_cats_20261023/1f63e.gif|1803e26fb738410c45a162ab695a64af0ee9190fbb0945cd1eee17d6ef880406|image/gif|204379|-",
    "noto_cats_20261023/1f63f.gif|dba25c36e317ab87fd5e7ff861834aff6e0719327a622c79dd1e69e2a917ad28|image/gif|178994|-",
    "noto_cats_20261023/1f640.gif|c392f68311be954d1734da323ea89ea5b85bf51f46fe2c5922566da8035244ce|image/gif|252303|-",
    "noto_daily_20261023/1f44b.gif|00dd45b64b77ed210012f033c14f16d461cfb863372a45c0c352017d03d7912e|image/gif|144997|-",
    "noto_daily_20261023/1f44d.gif|a99cfe8602cb5a69ae4e12a5d3402d383039cea54ab47155651b27c027c1ef54|image/gif|73104|-",
    "noto_daily_20261023/1f602.gif|ba99ad8a96fe4060ac3ca77aeb4f3b92d9a224b5004b532182f7e77dd5816552|image/gif|323903|-",
    "noto_daily_20261023/1f60e.gif|0ee75056ac163a074996c16ac5413f4ef7ba12ef10b7fb954bb3d391fedb456d|image/gif|276132|-",
    "noto_daily_20261023/1f621.gif|c7c7d4029c062554473d467cf57773f4c12151f416fc977b93294d95872a9366|image/gif|419603|-",
    "noto_daily_20261023/1f62d.gif|d664fbeac6e3cb5ba21e5949fb2addd8f28bbf1a01d86b70cdf48abdec982752|image/gif|327743|-",
    "noto_daily_20261023/1f631.gif|6ce1dd1a9b0b40b19942b3f7c7d9bff8829f543a36253ef166542bed91bfb24b|image/gif|362149|-",
    "noto_daily_20261023/1f634.gif|1f0431ed27805f505a20d21207def05f91fff0da19539b5295fa7603c41b8f28|image/gif|281079|-",
    "noto_daily_20261023/1f644.gif|3cf77e771db2975dcb332de717505a701bc896f3e05f3f6524026f00607d7111|image/gif|380551|-",
    "noto_daily_20261023/1f64f.gif|1f52f7a502e614c0076919e79347b08d4a566736facc5e52eab1f8abb6614854|image/gif|83932|-",
    "noto_daily_20261023/1f914.gif|9e7e58ac85801416f73fc3f2fe3fdbdce1864208a2f06169d1cc7536a6892c77|image/gif|339250|-",
    "noto_daily_20261023/1f970.gif|c9b8521379e84dbc228036587c4c79b873281a97e9ee965d1eada650e719b4dd|image/gif|308306|-",
    "noto_daily_20261023/1f973.gif|3450453dce1ea64f47b950e35f0d3d6303d4b081f7a764aef06eaaadc6715c80|image/gif|274183|-",
    "noto_daily_20261023/1f979.gif|6ea0dcbfc74549dc6dbc5746f81f5bfd7c2bbb8a506e054edcffd205c45767be|image/gif|647021|-",
    "xxy/xxy001.png|530c716fab47cb3b8a60ebcb12c39afe9732be0a1f71127a32df05d7dddc2adf|image/png|19857|xxy/xxy001.png",
    "xxy/xxy002.png|6049309e44ea0941ec194c2b27722c9def98dfb817e85d9b4b12bc1279ad9bd2|image/png|22687|xxy/xxy002.png",
    "xxy/xxy003.png|e401f51b77e48dcb729648df79ea4af4121fdcce1543e1e958b78c0a265734ca|image/png|21299|xxy/xxy003.png",
    "xxy/xxy004.png|53abd2aec90c77334ca6ef2b3a19377fe5d4a65e380bdd3e237b44c31464e1d1|image/png|20975|xxy/xxy004.png",
    "xxy/xxy005.png|49fc8c44cab8e79541d6ea050514f3d5b7c8f5a1dd9530ae489cc1f79f6d887d|image/png|24009|xxy/xxy005.png",
    "xxy/xxy006.png|dfddf0257ece5952342feb3e9428b9eda087f19088193c34bde14a243f746915|image/png|18723|xxy/xxy006.png",
    "xxy/xxy007.png|a818b30f2ddbb4bd5d77acaa33bb037ba0b92add5159c8b49c9923295bdaf59a|image/png|20504|xxy/xxy007.png",
    "xxy/xxy008.png|1cabeb68686023c82aec6834c8be7d5981d6b6119c8fd01729ec610f23506d92|image/png|18812|xxy/xxy008.png",
    "xxy/xxy009.png|e9200d2d5c53c30bf36a0137da088945bb30cc14298ae3744a60ebbcb9578e78|image/png|17355|xxy/xxy009.png",
    "xxy/xxy010.png|96a3fe4b5e0a4f077014aef730b94466a168836679fab18c2b039407f5d63632|image/png|21539|xxy/xxy010.png",
    "xxy/xxy011.png|ca1090e2d496743aaa33686b6ac727bc44397177e526068770909093a90b4978|image/png|20616|xxy/xxy011.png",
    "xxy/xxy012.png|a74a58469b25c4646b20a6ee195508a892d98f3cca889fc3b7241924bd21a036|image/png|26287|xxy/xxy012.png",
    "xxy/xxy013.png|e14ec7db98e18a4058fbb2039cb65e0a4c6afafa99821ce3e7fee7db4cb5a58a|image/png|18833|xxy/xxy013.png",
    "xxy/xxy014.png|1143295a4b228b1ab36a1d4a106bd1d9adc458a0ba956e721c0df2cfc1106bfd|image/png|20527|xxy/xxy014.png",
    "xxy/xxy015.png|effd67b7f85a889c309a5a2d19a7d57779da729b76969cc9c1b36da9afb319a9|image/png|20195|xxy/xxy015.png",
    "xxy/xxy016.png|a0f9a65efe34c2eef8108a45c8799f1a092a06872484a5f6c896ef37cd1af31d|image/png|24492|xxy/xxy016.png",
    "xxy/xxy017.png|8f93a6c8576915227f381bab3116babb6036786d87ca0d8c79b32bdcf60c638d|image/png|22192|xxy/xxy017.png",
    "xxy/xxy018.png|93caa1dd5b0ccf2903de49d0c84adafde03396821f0fa373f3dc1c6ca4e75a2f|image/png|24468|xxy/xxy018.png",
    "xxy/xxy019.png|ee03f028b16878fecb10104f3c9e2abc183be90486eb866cfc795a23f6da14aa|image/png|17222|xxy/xxy019.png",
    "xxy/xxy020.png|fbe1ed24426ccd606dc91162bf9eb7803af42b59f8ad6bff7497e737397d3d40|image/png|21429|xxy/xxy020.png",
    "xxy/xxy021.png|86681185376087cea4ff06206e505f3af4af797d4e37e29ade90bd458111100c|image/png|14920|xxy/xxy021.png",
    "xxy/xxy022.png|ca9bd285c3a12770c28bd0f8e026940b030d063c25fa7b9e99b01e5ba1c6af8a|image/png|17742|xxy/xxy022.png",
    "xxy/xxy023.png|2ff5ac52da6bff88a73fbe1a3e184aaf81afd7d05cf8e26f5a0fc0d4587eb544|image/png|27511|xxy/xxy023.png",
    "xxy/xxy024.png|3f987c64f0d8787e43e13b8def7dbe7985b60a4eb24d287f340cdf78bc14bb71|image/png|18687|xxy/xxy024.png",
    "xxy/xxy025.png|5db535ece452fbcb44b2b0fa505cf04e2419a63af4b87252182ed143de915089|image/png|23312|xxy/xxy025.png",
    "xxy/xxy026.png|23071dba5f5c67e7354e1739c2716c3a0bc11e219748d29af03507e3ffc7563e|image/png|32254|xxy/xxy026.png",
    "xxy/xxy027.png|df01338f8b956a10c24a1ab1b57e2a9e63ba41030ffcdd9a2798c0a0bd47e847|image/png|24183|xxy/xxy027.png",
    "xxy/xxy028.png|4ac0d87d3bb792f4dc981c221d2e6cc0b85b7476728799c9859a22dd125c367b|image/png|26988|xxy/xxy028.png",
    "xxy/xxy029.png|489c79fe861f4af9e8a9f5f42660d7b1c6a3f77e860c424dd4cccd9ac12d61b2|image/png|11728|xxy/xxy029.png",
    "xxy/xxy030.png|03a833469144a54cdd51f627fd5c311bd54a62a0c7940cbe181c55c2e5ebb9d1|image/png|24643|xxy/xxy030.png",
    "xxy/xxy031.png|f395111be7b6cd19579a965105d691e399ea2c40574342dcac570763f8652536|image/png|39966|xxy/xxy031.png",
    "xxy/xxy032.png|8a2bd79d36b80eafdf9904c90cde4a6ba4c0897e7b0f90daa4ad3c5b96c6f80e|image/png|22850|xxy/xxy032.png",
    "xxy/xxy033.png|c092f4bcd842ba152dccaedfba229c31d3956285fea67775f848f7e181d590e5|image/png|20835|xxy/xxy033.png",
    "xxy/xxy034.png|dd562fc102ddad8c35c07179b400e947836ac29f60d2d35abaca76ec798f5f52|image/png|27178|xxy/xxy034.png",
    "xxy/xxy035.png|f144451b5bee41f655bbbdcfccd80ab05629afc38716b8fe25df9b05a97f000c|image/png|24263|xxy/xxy035.png",
    "xxy/xxy036.png|d8b4cbaff5dab18a992549f8a96222d3353058d5ee17df50109b0581c062764f|image/png|18210|xxy/xxy036.png",
    "xxy/xxy037.png|659dc18fe20d1b1cbcbafcb4cc73b6dfeb0d262ccdb315b51f0553668d8eb92e|image/png|24016|xxy/xxy037.png",
    "xxy/xxy038.png|326bd52135a452d86ad092eca7bf32123b903c924a11e8c577809f7e0bcc89b7|image/png|22893|xxy/xxy038.png",
    "xxy/xxy039.png|135d8cc9f96eb3260e49e36d66a98a25c1b2b0e2233e90a7a2a9be66902a8f00|image/png|24685|xxy/xxy039.png",
    "xxy/xxy040.png|33d105818ece7608ce7be4891b9e44b4c781cfdbb299bcdf91ff698cfcf7b3a3|image/png|17880|xxy/xxy040.png"
    };
    /**
     * Maps each record's relative path, exactly as written in its first field, to its parsed
     * sticker; LinkedHashMap keeps record order, which getAllStickers exposes. These three map
     * initializers must stay above the static block. Static initializers run in text order, so
     * moving the block above them would leave the maps null when it runs, and class initialization
     * would fail with a NullPointerException. Lookups are case-sensitive, so a key ending in .jpg
     * does not match a record ending in .JPG.
     */
    private static final Map<String, OfficialSticker> stickersByPath = new LinkedHashMap<>();
    /**
     * Secondary index from a flattened key to the real path, so a caller can pass a name with no
     * folder levels; for the record lt/lt001.png the key is lt_lt001.png. Only slashes change and
     * existing underscores stay, so a flattened key cannot always be split back into folder and
     * file name, which is why the real path is stored as the value. A later record with the same
     * flattened form as an earlier one replaces it here, while the path map rejects only exact
     * path repeats.
     */
    private static final Map<String, String> flatPathIndex = new HashMap<>();
    /**
     * Folder-prefix rewrites, keyed by the whole incoming folder part including its trailing
     * slash. resolveStickerKey looks up only the exact text before the last slash, so a deeper or
     * shallower folder never matches and is left as it is. Values also end with a slash, so
     * joining a value to a bare file name yields a path in the catalog's own form without adding a
     * separator.
     */
    private static final Map<String, String> packPrefixes = new HashMap<>();

    /**
     * Blocks instantiation; all state lives in static fields that are filled once, during class
     * initialization.
     */
    private StickerCatalog() {}

    static {
        // Rewrites a pack folder prefix to the catalog's own folder
        String[] prefixMapping = new String[] {"packs153/claude_doodles_20261023/|claude_doodles_20261023/",
    "packs155/noto_cats_20261023/|noto_cats_20261023/",
    "packs155/noto_daily_20261023/|noto_daily_20261023/",
    "packs158/basic_planet_20261023/|basic_planet_20261023/"};
        // Each mapping string holds an incoming prefix and its replacement, separated by one pipe.
        // This loop runs before the record loop, although neither reads what the other writes.
        // Both only have to finish before any public method runs, and class initialization
        // guarantees that. All writes to the three maps happen inside class initialization, which
        // the JVM completes before any other thread can use the class.
        for (String pair : prefixMapping) {
            // split takes a regular expression, and an unescaped pipe means an empty alternation
            // that splits between every character, so the pipe is escaped. A mapping string
            // without a pipe would give a one-element array and throw on entries[1], failing class
            // initialization.
            String[] entries = pair.split("\\|");
            // HashMap.put overwrites, so if an incoming prefix appeared twice, the last
            // replacement would be the one kept, with no error.
            packPrefixes.put(entries[0], entries[1]);
        }
        // Records are parsed in array order, and that order becomes the iteration order of
        // stickersByPath and therefore of getAllStickers.
        for (String data : records) {
            // The escaped pipe splits a record into five fields because no field contains a pipe.
            // split drops trailing empty strings, so a record whose last field were empty would
            // yield four fields, and the constructor would throw ArrayIndexOutOfBoundsException. A
            // missing remote path is written as a hyphen rather than left empty, which keeps the
            // array at five entries.
            OfficialSticker sticker = new OfficialSticker(data.split("\\|"));
            // Map.put returns the previous value for the key, so a non-null result means the same
            // path appeared twice, found without a second lookup. The new sticker has already
            // replaced the old one by the time this fires, but the exception aborts class
            // initialization, so the altered map is never reachable. Paths that differ only in
            // letter case count as different and both load.
            if (stickersByPath.put(sticker.path, sticker) != null) {
                // Thrown during static initialization, this reaches the first caller as
                // ExceptionInInitializerError with this exception as its cause, not as an
                // IllegalStateException.
                throw new IllegalStateException("Duplicate official sticker");
            }
            // Builds the flattened alias; for example xxy/xxy001.png becomes xxy_xxy001.png.
            // replace swaps every slash, so a deeper path such as a/b/c.png would become
            // a_b_c.png. The flattened form is stored only here and never becomes a key of
            // stickersByPath. isOfficial and findSticker therefore return false and null for a
            // flattened name, and only resolveStickerKey maps it back to the real path.
            flatPathIndex.put(sticker.path.replace('/', '_'), sticker.path);
        }
    }

    /**
     * Exact, case-sensitive membership test on the relative path. A null key gives false because
     * no record has a null path. No normalisation happens here: a flattened name, a full URL or a
     * path with a leading slash all give false, even when resolveStickerKey would map them to a
     * record. resolveStickerKey and buildOfficialUrl both use this as their final check.
     */
    public static boolean isOfficial(String stickerKey) {
        // The key is compared as one whole string, so lt/lt001.png matches but the same text with
        // a leading ./ or a trailing space does not.
        return stickersByPath.containsKey(stickerKey);
    }

    /**
     * Returns the parsed record for an exact path, or null when the key is unknown or null. It
     * does not resolve aliases, so raw input should go through resolveStickerKey first. The
     * returned object is shared by every caller, but its fields are final, so no caller can alter
     * it through this reference.
     */
    public static OfficialSticker findSticker(String stickerKey) {
        // get returns null for both an unknown key and a null key, and never throws for a missing
        // one.
        return stickersByPath.get(stickerKey);
    }

    /**
     * Turns a loose reference into a catalog path, or null when the reference is refused or names
     * no record. It accepts four shapes: an http or https URL whose path contains the
     * official-sticker folder marker, and an http or https URL on a fixed host list under an emoji
     * folder. It also accepts an Android asset URI under the sticker folder, and a bare relative
     * path or flattened key. All shapes end in the same prefix rewrite and lookup, so the result
     * is always either null or a key for which isOfficial is true.
     */
    public static String resolveStickerKey(String value) {
        // Screens the raw text before any parsing. Rejecting percent signs means no escaped
        // character can reach the lookup, which is why the code below can use the raw URI path
        // without decoding it. Backslashes and any double dot are refused anywhere, even inside a
        // file name such as a..b.png. Anything longer than 2048 characters is refused before URI
        // parsing. A null value gives null here rather than throwing.
        if (value == null || value.length() > 2048 || value.indexOf('%') >= 0
                || value.indexOf('\\') >= 0 || value.contains("..")) {
            // Every refusal in this method returns null rather than throwing, so a caller checks
            // once for null and treats it as "not an official sticker".
            return null;
        }
        // Holds the candidate path once the recognised prefix has been removed. Every branch that
        // does not return assigns it, and the catch returns, so it is definitely assigned after
        // the try.
        String extracted;
        // URI.create throws IllegalArgumentException on malformed input, and the string calls can
        // throw other runtime exceptions. The catch below turns every one of these into a null
        // result, so callers never see a parse failure.
        try {
            if (value.startsWith("https://") || value.startsWith("http://")) {
                // The earlier screen has already removed percent escapes, so any character URI
                // forbids unescaped, such as a space, makes create throw, and the catch returns
                // null.
                URI uri = URI.create(value);
                // Refuses URLs that carry more than a host and a path. Precedence groups the three
                // port tests, so a port is refused only when one is given and it is neither 443
                // nor 80; getPort returns -1 when none is given. Port 8080 gives null, while an
                // explicit 443 or 80 passes under either scheme. A trailing question mark or hash
                // with nothing after it still makes the query or fragment an empty string rather
                // than null, so it is refused too.
                if (uri.getHost() == null || uri.getUserInfo() != null || uri.getQuery() != null
                        || uri.getFragment() != null || uri.getPort() != -1 && uri.getPort() != 443 && uri.getPort() != 80) {
                    // An extra component is refused outright, not stripped, so a URL with ?v=2
                    // appended resolves to null.
                    return null;
                }
                // The raw path keeps any escapes, but the percent screen means there are none, so
                // raw and decoded text are the same. For a URL with no path, such as a bare host,
                // this is an empty string. An empty path fails both the marker search and the
                // emoji-folder test and ends in null.
                String path = uri.getRawPath();
                // indexOf finds the first occurrence anywhere in the path, so any host and any
                // leading segments are accepted on this route. A path of
                // /base/stickers/official/lt/lt001.png yields lt/lt001.png. The host is checked
                // only on the emoji route below.
                int marker = path.indexOf("/stickers/official/");
                // The marker route is tried before the host list, so a listed host whose path
                // contains the marker is handled here and never reaches the emoji check.
                if (marker >= 0) {
                    // Everything after the marker is kept, including further slashes, so the
                    // remainder is compared as a full relative path. If the marker ends the path,
                    // the remainder is empty, matches no record, and the method returns null.
                    extracted = path.substring(marker + "/stickers/official/".length());
                } else {
                    // Host names are case-insensitive, so the host is lowercased with the root
                    // locale. This keeps the comparison independent of the default locale, some of
                    // which map letters to different lower-case forms.
                    String host = uri.getHost().toLowerCase(Locale.ROOT);
                    // The host must equal a list entry exactly; a subdomain of a listed host does
                    // not match. The path test is case-sensitive and needs the trailing slash, so
                    // a path of exactly /emoji with nothing after it fails. The list is rebuilt on
                    // each call and searched linearly.
                    if (!Arrays.asList("cs.vendor-one.example", "sc.vendor-two.example", "sc.vendor-three.example",
                            "im-cs.vendor-one.example", "release-bucket.storage.example").contains(host)
                            || !path.startsWith("/emoji/")) {
                        // Reached by URLs that are neither on the marker route nor on a listed
                        // host with an emoji folder.
                        return null;
                    }
                    // Strips only the leading emoji folder. A path of /emoji/lt/lt001.png leaves
                    // lt/lt001.png, and /emoji/lt_lt001.png leaves the flattened name, which the
                    // final lookup maps back through the flat index.
                    extracted = path.substring("/emoji/".length());
                }
            } else if (value.startsWith("file:///android_asset/sticker/")) {
                // For an Android asset URI under the sticker folder, the text after that prefix
                // becomes the candidate. No URI parsing happens on this branch, so the screen at
                // the top is the only character check. The prefix followed by lt/lt001.png leaves
                // lt/lt001.png.
                extracted = value.substring("file:///android_asset/sticker/".length());
            } else if (value.indexOf(':') >= 0 || value.startsWith("/")) {
                // Any other scheme, including other file URIs and an http prefix without the
                // double slash, contains a colon and is refused. A drive-letter path also contains
                // a colon, and absolute paths starting with a slash are refused as well. Only
                // relative text goes on to the next branch.
                return null;
            } else {
                // A bare reference is used unchanged. It may be a full relative path, a flattened
                // key, or a path under a folder that the prefix table rewrites. An empty string
                // also lands here, matches nothing, and gives null.
                extracted = value;
            }
        } catch (RuntimeException ignored) {
            // Any runtime failure during prefix handling is treated the same as an unrecognised
            // value.
            return null;
        }
        // The folder part runs up to and including the last slash, so only the final file name is
        // carried across a rewrite. A candidate without a slash, such as a flattened key, skips
        // the rewrite entirely.
        int separatorIndex = extracted.lastIndexOf('/');
        if (separatorIndex >= 0) {
            // The lookup key keeps its trailing slash, matching how packPrefixes stores its keys.
            // Suppose an incoming folder p/q/ is mapped to q/: then p/q/x.gif becomes q/x.gif. A
            // candidate p/q/r/x.gif has the folder part p/q/r/, finds no mapping, and is left
            // untouched.
            String prefix = packPrefixes.get(extracted.substring(0, separatorIndex + 1));
            if (prefix != null) {
                // Only one rewrite is applied, and the result is not fed back through the mapping.
                extracted = prefix + extracted.substring(separatorIndex + 1);
            }
        }
        // The exact path is tried first, so a real path always wins; otherwise the candidate is
        // treated as a flattened key. A hit either way yields the real path, and a miss yields
        // null. Flattened keys never contain a slash, so the flat index can only match candidates
        // without one; a candidate with a slash that is not itself a record always ends in null.
        return isOfficial(extracted) ? extracted : flatPathIndex.get(extracted);
    }

    /**
     * Returns a read-only view of every record in array order. Each record appears once, and
     * flattened aliases are not included.
     */
    public static Collection<OfficialSticker> getAllStickers() {
        // unmodifiableCollection wraps values() without copying, so the view reflects the map
        // directly. Nothing writes to the map after class initialization, so its contents do not
        // change. add or remove on the view throws UnsupportedOperationException.
        return Collections.unmodifiableCollection(stickersByPath.values());
    }

    /**
     * Builds the download URL for a known key by appending it, under the official-sticker folder,
     * to an API base. The key goes in verbatim with no escaping. That is why it must be an exact
     * catalog path, built only from folder names, file names and slashes, rather than arbitrary
     * text.
     */
    public static String buildOfficialUrl(String apiBase, String stickerKey) {
        // Checked before the base is parsed, so an unknown key or a null key throws even when the
        // base is also bad. A flattened name fails here; pass the output of resolveStickerKey
        // instead.
        if (!isOfficial(stickerKey)) {
            throw new IllegalArgumentException("Unknown official sticker");
        }
        // URI.create throws IllegalArgumentException for a malformed base and NullPointerException
        // for a null one; neither is caught, so both reach the caller.
        URI uri = URI.create(apiBase);
        // The scheme test is case-insensitive, so an upper-case HTTPS base is accepted. A base
        // with user info, a query or a fragment is refused, because appending text after a query
        // or fragment would place the key inside it rather than in the path. Double dots and
        // percent signs are checked on the raw string, so they are refused wherever they appear,
        // including in the host. The port is not examined here.
        if (!"https".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null || uri.getUserInfo() != null
                || uri.getQuery() != null || uri.getFragment() != null || apiBase.contains("..")
                || apiBase.indexOf('%') >= 0) {
            // Both refusals in this method throw IllegalArgumentException, so a caller can tell an
            // unknown key from a bad base only by the message.
            throw new IllegalArgumentException("Trusted HTTPS API base required");
        }
        return apiBase.replaceAll("/+$", "") + "/stickers/official/" + stickerKey;
    }

    /**
     * Immutable value for one parsed record. Its constructor is package-private, so code outside
     * the package gets instances only from the catalog. The fields are public and final, and
     * callers read them directly.
     */
    public static final class OfficialSticker {
        /**
         * Relative path exactly as in the first field, and also the key in stickersByPath.
         * Upper-case extensions such as .JPG and .GIF are kept as written.
         */
        public final String path;
        /**
         * The second field, copied as text with no check on its length or characters. Every record
         * holds 64 lower-case hex characters, so a digest computed elsewhere must use the same
         * form for a plain string comparison to match.
         */
        public final String sha256;
        /**
         * Media type taken from the third field as written, not derived from the extension.
         * Records ending in .jpeg, .jpg and .JPG all carry the same JPEG type.
         */
        public final String mimeType;
        /**
         * Parsed as a signed int, so a value above 2147483647 or non-numeric text would throw
         * NumberFormatException during class initialization. The largest record holds just over
         * one million bytes, well within range.
         */
        public final int byteSize;
        /**
         * Null when the fifth field is a single hyphen, otherwise the field text. Where it is
         * present it equals path in every record, but the two are stored separately, so code that
         * needs the remote form should read this field.
         */
        public final String remotePath;
        /**
         * Expects at least five fields in record order. Extra fields are ignored and fewer throw
         * ArrayIndexOutOfBoundsException. The array is read, not kept.
         */
        OfficialSticker(String[] fields) {
            path = fields[0];
            sha256 = fields[1];
            mimeType = fields[2];
            // parseInt refuses leading or trailing spaces and a plus-free empty field alike, so
            // the size field must be bare digits with no padding.
            byteSize = Integer.parseInt(fields[3]);
            // The constant comes first in equals, so even a null field would not throw here. The
            // hyphen placeholder becomes null, and anything else is kept unchanged.
            remotePath = "-".equals(fields[4]) ? null : fields[4];
        }
    }
}
