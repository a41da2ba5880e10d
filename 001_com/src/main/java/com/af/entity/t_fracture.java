package com.af.entity;

//破裂报修
public class t_fracture extends t_servicerepair{
}
