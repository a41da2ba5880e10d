-- 工单与通话记录，from 与 connection 由调用方给出
select swo.id workorder_id, cast(rc.id as varchar) record_id, swo.f_service_id, swo.f_user_name, swo.f_created_date,
       swo.f_contact_phone, swo.f_phone, swo.f_workorder_type, swo.f_address, swo.outline, swo.inline, swo.f_remarks,
       swo.f_outlets, swo.failure, swo.f_state, rc.telnum, rc.teltype, rc.starttime, rc.endtime, rc.recordfile, rc.f_operatorid
from {from}
where 1=1 {connection}
