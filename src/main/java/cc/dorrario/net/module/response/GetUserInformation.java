package cc.dorrario.net.module.response;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so any field added here must be serializable too.
 */
public class GetUserInformation implements Serializable {

    public String name;
    public String portrait;
    public String phone;
    public boolean isGuest; // 是否为游客账号 默认为 false
    public boolean inPeriod; // 是否来月经 默认为 false
    public int gender; // 0 男 1 女
    public List<Integer> sns; // 绑定的社交账号
}
