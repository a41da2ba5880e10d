package com.af.entity;

//收缩报修
public class t_shrink extends t_servicerepair{
}
