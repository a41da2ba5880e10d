package com.af.entity;

/**
 * 预约上门结束
 * 
 */
public class t_oppointmentend extends t_service_acitivity {
}
