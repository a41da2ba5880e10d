select * from t_userinfo where {condition} order by {orderitem}
