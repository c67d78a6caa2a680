package KQQConfig;

import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/** Stand-in for an outside config struct: public fields, encoded by JceStruct. */
public final class GetServerListResp extends JceStruct {
    /** Endpoints written "socket://host:port". */
    public ArrayList vServerList;
    public int iLastTime;
}
