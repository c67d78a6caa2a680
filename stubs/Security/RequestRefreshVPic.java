package Security;

import com.qq.taf.jce.JceStruct;

/** Stand-in for an outside login struct: public fields, encoded by JceStruct. */
public final class RequestRefreshVPic extends JceStruct {
    public int ver;
    public int flag;

    public RequestRefreshVPic() {
    }

    public RequestRefreshVPic(int ver, int flag) {
        this.ver = ver;
        this.flag = flag;
    }
}
