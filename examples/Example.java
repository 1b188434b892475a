import java.util.HashMap;
import java.util.Map;

import com.evvilio.util.common.CB;
import com.evvilio.util.common.Mysql;
import com.evvilio.util.redis.Redis;

public class Example {
	public static void main(String[] args) throws Exception {
		// mysql.* and redis.* keys fill CB.mysql and CB.redis
		CB.init("examples/example.properties");

		Mysql db = Mysql.getInstance(CB.mysql.url, CB.mysql.username, CB.mysql.password);
		// The table is created here and dropped below, so the example leaves nothing behind and
		// can be run again.
		db.execute("create table if not exists example_user (id int primary key auto_increment, name varchar(50))");
		Map<String, Object> row = new HashMap<>();
		row.put("name", "alice");
		db.insert("example_user", row);
		// With an auto_increment id, ordering by id descending with limit 1 returns the row that
		// was just inserted.
		System.out.println("mysql row: " + db.queryForMap("select id, name from example_user order by id desc limit 1"));
		db.execute("drop table example_user");
		db.close();

		Redis.init(CB.redis.host, CB.redis.password, CB.redis.port, CB.redis.maxTotal, CB.redis.maxIdle, CB.redis.minIdle, CB.redis.timeout);
		// each getInstance() hands out a connection that goes back to the pool after one call
		Redis.getInstance().set("example:greeting", "hello");
		System.out.println("redis value: " + Redis.getInstance().get("example:greeting"));
		Redis.close();
	}
}
