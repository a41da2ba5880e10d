package com.af.entity;

//巡检缺陷工单
public class t_patroldefect extends t_serviceworkorder{

}
