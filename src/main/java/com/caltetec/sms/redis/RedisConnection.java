/*
 * Wraps a Spring Data JedisConnection with a closed flag. close() sets the flag, closes the
 * wrapped connection while swallowing any exception, and then drops the reference, so
 * getJedisConnection returns null afterwards.
 */
package com.caltetec.sms.redis;

import org.springframework.data.redis.connection.jedis.JedisConnection;

public class RedisConnection {
	/**
	 * redis Connection
	 */
	private JedisConnection jedisConnection = null;

	/**
	 * true once the connection has been closed.
	 */
	private boolean closed = false;

	public RedisConnection(JedisConnection jedisConnection) {
		this.jedisConnection = jedisConnection;
	}

	public JedisConnection getJedisConnection() {
		return jedisConnection;
	}

	public void setJedisConnection(JedisConnection jedisConnection) {
		this.jedisConnection = jedisConnection;
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * Changes only the flag; it does not close or release the wrapped connection.
	 */
	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	public void close() {
		closed = true;
		try {
			jedisConnection.close();
		} catch (Exception ex) {
		}
		jedisConnection = null;
	}

}
