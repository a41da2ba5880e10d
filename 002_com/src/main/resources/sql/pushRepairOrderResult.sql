-- 已处理完成、尚未办结回复的热线维修单
select h.casecode, h.f_service_id, h.outline, sw.f_date_come, sw.f_order_man, sw.f_result_status,
       sw.f_reason, sw.f_service_idea, sw.f_remarks
from t_hotline_docking h
join t_serviceworkorder swo on swo.f_service_id = h.f_service_id
join t_servicework sw on sw.f_workorder_id = swo.id
where sw.f_result_status is not null and h.f_state <> '已办结'
