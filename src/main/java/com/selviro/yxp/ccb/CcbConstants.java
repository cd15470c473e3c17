/*
 * Collects fixed strings for CCB payment setup: a shared-preferences file name, storage key names,
 * default values and a broadcast action name.
 */
package com.selviro.yxp.ccb;

public class CcbConstants {

    public static final String SHARED_NAME = "ccbfile";

    /**
     * Key names used inside the file named by SHARED_NAME.
     */
    public static final String MERCHANT_VAL = "merval";
    public static final String BANK_VAL = "bankval";
    public static final String POSNO_VAL = "posval";
    public static final String PUB_VAL = "pubval";
    public static final String INSTALL_VAL = "installval";



    public static final String MERCHANT_DEFAULT = "YOUR_MERCHANT_ID";
    public static final String BANK_DEFAULT = "431100000";
    public static final String POS_DEFAULT = "YOUR_POS_ID";
    public static final String PUB_DEFAULT = "YOUR_PUBLIC_KEY";

    /**
     * Intent action string shared by whatever sends and receives the SDK cancel-finish broadcast.
     */
    public static final String SDK_CANCEL_FINISH_RECEIVER_ACTION = "sdk_cancel_finish_action";


}
