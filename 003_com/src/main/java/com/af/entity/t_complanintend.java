package com.af.entity;

/**
 * 投诉联络单结束
 * 
 */
public class t_complanintend extends t_service_acitivity {
}
