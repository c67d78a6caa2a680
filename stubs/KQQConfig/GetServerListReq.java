package KQQConfig;

import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/** Stand-in for an outside config struct: public fields, encoded by JceStruct. */
public final class GetServerListReq extends JceStruct {
    public ArrayList vUin;
    public int iLastTime;
}
