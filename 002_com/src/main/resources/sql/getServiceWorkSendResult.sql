-- 报修工单的处理结果，connection 由调用方给出
select swo.id workorder_id, swo.f_service_id, sw.f_order_man, sw.f_date_come, swo.f_outlets, swo.outline, sw.f_new_failure
from t_serviceworkorder swo
left join t_servicework sw on sw.f_workorder_id = swo.id
where 1=1 {connection}
