package com.af.entity;

/**
 * 回访结束
 * 
 */
public class t_service_back extends t_service_acitivity {
}
