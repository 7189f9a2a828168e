package sog.fun.redis;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import com.alibaba.fastjson.JSON;

import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Stand-in for the maker's Redis client, which can't be had here: the three calls this library
 * makes, handed on to Spring Data Redis with values stored as JSON. A host registers it as a bean.
 */
public class RedisClient {

    @Resource
    private StringRedisTemplate stringRedisTemplate;

    public Boolean del(String key) {
        return stringRedisTemplate.delete(key);
    }

    /**
     * expire in seconds; expire <= 0 stores the value with no expiry
     */
    public void set(String key, Object value, long expire) {
        String json = JSON.toJSONString(value);
        if (expire > 0) {
            stringRedisTemplate.opsForValue().set(key, json, expire, TimeUnit.SECONDS);
        } else {
            stringRedisTemplate.opsForValue().set(key, json);
        }
    }

    /**
     * null when the key is absent
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getList(String key) {
        String json = stringRedisTemplate.opsForValue().get(key);
        return json == null ? null : (List<T>) JSON.parseArray(json);
    }
}
