package Security;

import com.qq.taf.jce.JceStruct;

/** Stand-in for an outside login struct: public fields, encoded by JceStruct. */
public final class RequestAuth extends JceStruct {
    public byte[] A1;
    public int ver;
    public int flag;

    public RequestAuth() {
    }

    public RequestAuth(byte[] a1, int ver, int flag) {
        this.A1 = a1;
        this.ver = ver;
        this.flag = flag;
    }
}
