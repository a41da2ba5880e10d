select {items} from {tablename} where {condition}
