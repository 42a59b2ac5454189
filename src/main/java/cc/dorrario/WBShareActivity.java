package cc.dorrario;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * *****************************************************************
 * <p>
 * 该类是分享回调的默认实现
 * </p>
 * ******************************************************************
 */
public class WBShareActivity extends WBShareCallBackActivity {


}
