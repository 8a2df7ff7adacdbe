package social.ibananas.cn.utils;

import java.util.List;

import social.ibananas.cn.entity.ReportReason;

/**
 * 全局常量与运行时共享数据
 */
public class Const {

    /**
     * 举报原因列表, MainActivity/PopUserDataView 拉取后写入; 未拉取前为 null
     */
    public static List<ReportReason> REPORT_REASON_LIST;
}
