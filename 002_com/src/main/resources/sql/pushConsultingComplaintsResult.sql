-- 已推送、已完成的投诉工单
select swo.id workorder_id, swo.f_service_id, swo.f_operator_name, swo.f_created_date, swo.f_outlets, swo.f_remarks, swo.f_content
from t_serviceworkorder swo
where swo.f_workorder_type = '投诉' and swo.f_is_to_push = '工单已推送' and swo.f_order_state = '已完成'
