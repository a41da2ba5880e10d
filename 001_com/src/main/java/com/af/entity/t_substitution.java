package com.af.entity;

//抢代报修
public class t_substitution extends t_servicerepair{
}
