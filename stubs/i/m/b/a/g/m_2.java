// Stand-in for Tencent SOTER core's com.tencent.soter.core.model.SoterPubKeyModel (soter-core,
// R8-shortened to i.m.b.a.g.m_2): b() = getCpu_id.
package i.m.b.a.g;

public class m_2 {

    private final String cpuId;

    public m_2(String cpuId) {
        this.cpuId = cpuId;
    }

    public String b() {
        return cpuId;
    }
}
