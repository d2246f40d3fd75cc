/*
 * Pairs an int problemType code with its String value, without logic.
 */
package com.wt.sl.sdkep.net.res.mine;

/**
 * 获取问题查询分类-返回信息
 */
public class ProblemRes {
    public int problemType;
    public String value;
}
