select {items} from {tablename} where {condition} order by {orderitem}
