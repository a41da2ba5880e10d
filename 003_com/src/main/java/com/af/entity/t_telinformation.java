package com.af.entity;

/**
 * 电话录入
 * 
 */
public class t_telinformation extends t_service_acitivity {
}
