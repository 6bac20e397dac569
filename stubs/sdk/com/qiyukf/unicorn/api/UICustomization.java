// Stand-in for Qiyu customer service (com.qiyukf.unicorn.api): colours, sizes and icons of the chat screen.
package com.qiyukf.unicorn.api;

public class UICustomization {
    public int msgBackgroundColor;
    public int tipsTextColor;
    public float tipsTextSize;
    public int textMsgColorLeft;
    public int textMsgColorRight;
    public int msgItemBackgroundLeft;
    public int msgRobotItemBackgroundLeft;
    public int msgItemBackgroundRight;
    public int msgRobotItemBackgroundRight;
    public float textMsgSize;
    public int inputTextColor;
    public float inputTextSize;
    public boolean titleCenter;
    public int topTipBarTextColor;
    public float topTipBarTextSize;
    public int topTipBarBackgroundColor;
    public boolean hideAudio;
    public boolean hideAudioWithRobot;
    public String editTextHint;
    public int titleBackBtnIconResId;
    public String rightAvatar;
}
