package KQQConfig;

import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/** Stand-in for an outside config struct: public fields, encoded by JceStruct. */
public final class SignatureReq extends JceStruct {
    public ArrayList signatures;
    public ArrayList uins;
    public int base;
    public int lcid;
}
