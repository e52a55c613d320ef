package com.zenrivio.anytrans.config;

/**
 * isShow is a mutable static shared across the process, and stays false until some code sets it.
 */
public class DialogConfig
{
    /**
     * 是否需要Dialog显示 false为不显示 true为显示
     */
    public static Boolean isShow = false;
}
