package com.af.entity;

//意外报修
public class t_accidentrepair extends t_servicerepair{
}
