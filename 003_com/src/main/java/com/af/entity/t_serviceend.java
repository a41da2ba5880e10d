package com.af.entity;

/**
 * 服务单结束
 * 
 */
public class t_serviceend extends t_service_acitivity {
}
