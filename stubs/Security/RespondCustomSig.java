package Security;

import com.qq.taf.jce.JceStruct;

/** Stand-in for an outside login struct: public fields, encoded by JceStruct. */
public final class RespondCustomSig extends JceStruct {
}
