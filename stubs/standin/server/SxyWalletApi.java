// Stand-in for the app server's balance-wallet ("首信易" Sxy) calls (/app/apis/sxywallet/...,
// ui/pay/api/WalletApi): opening the wallet account, the balance, recharge orders and red-packet
// orders, opening single, group and exclusive group red packets (a group packet's shares go to
// the group's members, each member once, the last taking what is left), transfers, and the face-check orders of real-name verification
// (realperson/). Money moves only when the billing provider reports an order paid; the provider is
// not rebuilt, its cashier stand-in (WalletPay) answers unpaid, so orders stay unpaid and balances stay
// 0. "sxywallet/notify" is where the provider's paid notice would arrive (only tests send one).
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public class SxyWalletApi {

    static class Order {
        String token;
        String requestId;
        String kind;      // "recharge", "redpacket" or "transfer"
        long time = System.currentTimeMillis();
        String accid;
        BigDecimal money;
        boolean paid;
        JsonObject packet; // red-packet order: pack_type (1 single, 2 group, 3 exclusive), num, tid, accid, content
        String receiver;   // a single-chat red packet, once opened
        final java.util.List<JsonObject> receipts = new java.util.ArrayList<>(); // group packet shares taken
    }

    private final Store store;
    private final Map<String, String> wallets = new LinkedHashMap<>();      // accid -> wallet id
    private final Map<String, BigDecimal> balances = new LinkedHashMap<>(); // wallet id -> balance
    private final Map<String, Order> orders = new LinkedHashMap<>();        // token -> order
    private final Map<String, String> faceOrders = new LinkedHashMap<>();   // face-check order -> accid

    public SxyWalletApi(Store store) {
        this.store = store;
    }

    /** Answers one sxywallet call (name without the prefix) of me, or null when it is not one of them. */
    public JsonElement handle(String name, Map<String, String> params, Store.User me) {
        switch (name) {
            case "account/create": {
                String id = wallets.get(me.accid);
                if (id == null) {
                    id = "SXY" + store.nextId();
                    wallets.put(me.accid, id);
                    balances.put(id, BigDecimal.ZERO);
                }
                return new JsonPrimitive(id);
            }
            case "account/showbalance": {
                JsonObject r = new JsonObject();
                r.addProperty("balance", balances.get(wallet(me)));
                return r;
            }
            case "recharge/create": {
                Order o = order("recharge", me, params);
                JsonObject r = new JsonObject();
                r.addProperty("token", o.token);
                r.addProperty("requestId", o.requestId);
                return r;
            }
            case "recharge/query": {
                Order o = null;
                for (Order each : orders.values()) {
                    if (each.requestId.equals(value(params, "requestId")) && each.accid.equals(me.accid)) {
                        o = each;
                    }
                }
                if (o == null) {
                    throw new AppApi.Fail("404", "no such order");
                }
                return new JsonPrimitive(o.paid ? "SUCCESS" : "INIT");
            }
            case "redpackage/create": {
                Order o = order("redpacket", me, params);
                JsonObject packet = new JsonObject();
                for (String key : new String[]{"pack_type", "num", "tid", "accid", "content"}) {
                    packet.addProperty(key, value(params, key));
                }
                o.packet = packet;
                return new JsonPrimitive(o.token);
            }
            case "redpackage/checknormalstatus": {
                // 10133 not opened yet, 10112 opened; 30001 the wallet is not opened.
                Order o = paidPacket(value(params, "redpackageinfo"), me);
                wallet(me);
                return packetReply(o, o.receiver == null ? "10133" : "10112");
            }
            case "redpackage/normalrec": {
                Order o = paidPacket(value(params, "redpackageinfo"), me);
                String id = wallet(me);
                if (o.receiver != null) {
                    return packetReply(o, "10112");
                }
                if (o.accid.equals(me.accid) || !me.accid.equals(o.packet.get("accid").getAsString())) {
                    throw new AppApi.Fail("432", "this red packet is not for you");
                }
                o.receiver = me.accid;
                balances.put(id, balances.get(id).add(o.money));
                return packetReply(o, "0");
            }
            case "redpackage/checkgroupRedstatus":
            case "redpackage/checkDirectRedstatus": {
                // 10119 can be opened, 10117 opened by some (the reader looks for the user among
                // them), 10118 all taken or not meant for the user; 30001 the wallet is not opened.
                boolean direct = name.endsWith("checkDirectRedstatus");
                Order o = groupPacket(value(params, direct ? "directionalredpackageinfo" : "groupredpackageinfo"), me,
                        value(params, "tid"));
                wallet(me);
                boolean forMe = !direct || me.accid.equals(o.packet.get("accid").getAsString());
                String code = taken(o, me) != null || !forMe || o.receipts.size() >= shares(o) ? "10118"
                        : o.receipts.isEmpty() ? "10119" : "10117";
                return groupReply(o, code);
            }
            case "redpackage/grouprec":
            case "redpackage/directionalrec": {
                boolean direct = name.endsWith("directionalrec");
                Order o = groupPacket(value(params, direct ? "directionalredpackageinfo" : "groupredpackageinfo"), me,
                        value(params, "tid"));
                String id = wallet(me);
                if (direct != "3".equals(o.packet.get("pack_type").getAsString())
                        || direct && !me.accid.equals(o.packet.get("accid").getAsString())) {
                    throw new AppApi.Fail("432", "这个红包不是给你的");
                }
                if (taken(o, me) != null) {
                    throw new AppApi.Fail("432", "你已领过这个红包");
                }
                int left = shares(o) - o.receipts.size();
                if (left <= 0) {
                    throw new AppApi.Fail("10118", direct ? "零钱红包已领完" : "红包已领完");
                }
                BigDecimal rest = o.money;
                for (JsonObject r : o.receipts) {
                    rest = rest.subtract(r.get("money").getAsBigDecimal());
                }
                BigDecimal share = left == 1 ? rest
                        : rest.divide(BigDecimal.valueOf(left), 2, java.math.RoundingMode.DOWN).max(new BigDecimal("0.01"));
                JsonObject receipt = new JsonObject();
                receipt.addProperty("faccid", o.accid);
                receipt.addProperty("taccid", me.accid);
                receipt.addProperty("tname", me.name);
                receipt.addProperty("ticon", me.avatar);
                receipt.addProperty("money", share);
                receipt.addProperty("tax", 0);
                receipt.addProperty("content", o.packet.get("content").getAsString());
                receipt.addProperty("endtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
                o.receipts.add(receipt);
                balances.put(id, balances.get(id).add(share));
                return groupReply(o, "0");
            }
            case "redpackage/seeGroupRedPackageGetInfo":
                return groupReply(groupPacket(value(params, "groupredpackageinfo"), me, ""), "0");
            case "transfer/create": {
                Order o = order("transfer", me, params);
                JsonObject packet = new JsonObject();
                packet.addProperty("accid", value(params, "accid"));
                packet.addProperty("content", value(params, "content"));
                o.packet = packet;
                return new JsonPrimitive(o.token);
            }
            case "transfer/query": {
                // 40001: paid and waiting to be received.
                Order o = orders.get(value(params, "transferinfo"));
                if (o == null || !o.kind.equals("transfer") || !o.paid
                        || !(o.accid.equals(me.accid) || me.accid.equals(o.packet.get("accid").getAsString()))) {
                    throw new AppApi.Fail("432", "no such transfer");
                }
                JsonObject r = new JsonObject();
                r.addProperty("status", "40001");
                r.addProperty("recaccid", o.packet.get("accid").getAsString());
                r.addProperty("money", o.money);
                r.addProperty("content", o.packet.get("content").getAsString());
                r.addProperty("transfertime", String.valueOf(o.time));
                return r;
            }
            case "realperson/tencentUserVerify": {
                // A face-check order for the face SDK; only the SDK's own result would confirm it.
                String orderNo = "F" + store.nextId();
                faceOrders.put(orderNo, me.accid);
                JsonObject r = new JsonObject();
                r.addProperty("orderNo", orderNo);
                return r;
            }
            case "realperson/tencentUserVerifyResult":
                throw new AppApi.Fail("20002", "face verification not passed");
            case "notify": {
                // The billing provider's notice that an order is paid.
                Order o = orders.get(value(params, "token"));
                if (o == null) {
                    throw new AppApi.Fail("404", "no such order");
                }
                if (!o.paid && "SUCCESS".equals(value(params, "status"))) {
                    o.paid = true;
                    if (o.kind.equals("recharge")) {
                        String id = wallets.get(o.accid);
                        balances.put(id, balances.get(id).add(o.money));
                    }
                }
                return new JsonObject();
            }
            default:
                return null;
        }
    }

    /** A red packet that was paid for and that me may look at. */
    private Order paidPacket(String token, Store.User me) {
        Order o = orders.get(token);
        if (o == null || !o.kind.equals("redpacket") || !o.paid
                || !(o.accid.equals(me.accid) || me.accid.equals(o.packet.get("accid").getAsString()))) {
            throw new AppApi.Fail("432", "no such red packet");
        }
        return o;
    }

    /** A paid group or exclusive red packet of a group that me is in (or sent); tid, when given, must be its group. */
    private Order groupPacket(String token, Store.User me, String tid) {
        Order o = orders.get(token);
        Store.Group g = o == null || o.packet == null ? null : store.groups.get(o.packet.get("tid").getAsString());
        if (o == null || !o.kind.equals("redpacket") || !o.paid || g == null || !tid.isEmpty() && !tid.equals(g.gid)
                || !(o.accid.equals(me.accid) || store.isMember(g, me.accid))) {
            throw new AppApi.Fail("432", "no such red packet");
        }
        return o;
    }

    private static int shares(Order o) {
        if ("3".equals(o.packet.get("pack_type").getAsString())) {
            return 1;
        }
        try {
            return Math.max(1, Integer.parseInt(o.packet.get("num").getAsString()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static JsonObject taken(Order o, Store.User me) {
        for (JsonObject r : o.receipts) {
            if (r.get("taccid").getAsString().equals(me.accid)) {
                return r;
            }
        }
        return null;
    }

    /** A group red packet's reply (RedPacketResultBean): code, and who got what. */
    private static JsonObject groupReply(Order o, String code) {
        JsonObject d = new JsonObject();
        d.addProperty("faccid", o.accid);
        d.addProperty("totalnum", shares(o));
        d.addProperty("receivenum", o.receipts.size());
        d.addProperty("totalfee", o.money.toPlainString());
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (JsonObject r : o.receipts) {
            list.add(r.deepCopy());
        }
        d.add("cxuserredpackagelist", list);
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", "");
        r.add("resultData", d);
        return r;
    }

    /** The whole reply of a red-packet status: code and the packet. */
    private static JsonObject packetReply(Order o, String code) {
        JsonObject d = new JsonObject();
        d.addProperty("faccid", o.accid);
        d.addProperty("taccid", o.receiver == null ? "" : o.receiver);
        d.addProperty("money", o.receiver == null ? 0 : o.money.doubleValue());
        d.addProperty("content", o.packet.get("content").getAsString());
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", "");
        r.add("resultData", d);
        return r;
    }

    private String wallet(Store.User me) {
        String id = wallets.get(me.accid);
        if (id == null) {
            throw new AppApi.Fail("30001", "wallet not opened");
        }
        return id;
    }

    private Order order(String kind, Store.User me, Map<String, String> params) {
        wallet(me);
        BigDecimal money;
        try {
            money = new BigDecimal(value(params, "money"));
        } catch (NumberFormatException e) {
            throw new AppApi.Fail("400", "bad amount");
        }
        if (money.signum() <= 0) {
            throw new AppApi.Fail("400", "bad amount");
        }
        Order o = new Order();
        o.token = "T" + store.nextId();
        o.requestId = "R" + store.nextId();
        o.kind = kind;
        o.accid = me.accid;
        o.money = money;
        orders.put(o.token, o);
        return o;
    }

    private static String value(Map<String, String> params, String key) {
        String v = params.get(key);
        return v == null ? "" : v.trim();
    }
}
