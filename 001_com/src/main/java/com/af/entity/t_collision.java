package com.af.entity;

//碰撞报修
public class t_collision extends t_servicerepair{

}
