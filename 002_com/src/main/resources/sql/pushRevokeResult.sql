-- 已推送、已撤销的工单
select swo.id workorder_id, swo.f_service_id, swo.f_workorder_type, swo.f_created_date, swo.f_outlets,
       swo.f_operator_name person, swo.f_finish_date finishtime
from t_serviceworkorder swo
where swo.f_order_state = '已撤销' and swo.f_is_to_push = '工单已推送'
