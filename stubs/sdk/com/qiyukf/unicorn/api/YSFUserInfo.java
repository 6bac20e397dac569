// Stand-in for Qiyu customer service (com.qiyukf.unicorn.api): the signed-in user the service knows.
package com.qiyukf.unicorn.api;

public class YSFUserInfo {
    public String userId;
}
