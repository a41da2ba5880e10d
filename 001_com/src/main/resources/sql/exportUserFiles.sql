select id, f_userinfo_id, f_meter_no, f_meter_brand from t_userfiles where {condition} order by {orderitem}
