/*
 * Values name which kind of id a report targets.
 */
package social.ibananas.cn.appenum;

/**
 * 举报的type
 */

public enum ReportType {
    commentId,postId,objectUserId,GoudaId
}
