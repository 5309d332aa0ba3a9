// Stand-in for the TUTK IOTC SDK's St_SInfo (session info filled by IOTC_Session_Check), not the vendor's code; the callers read no field.
package com.tutk.IOTC;

public class St_SInfo {
}
