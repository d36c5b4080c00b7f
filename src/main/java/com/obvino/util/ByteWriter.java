package com.obvino.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 字节写入类
 *
 */
public class ByteWriter {
	/**
	 * Everything written through data lands in this in-memory buffer. Closing is not needed before
	 * toByteArray.
	 */
	ByteArrayOutputStream bytes = new ByteArrayOutputStream(); // 定义字节数据输出流
	DataOutputStream data = new DataOutputStream(bytes); // 定义字节数据输出流

	/**
	 * 返回写入数据的大小长度
	 */
	public int size() {
		return data.size();
	}

	/**
	 * 将指定的字节数据写入到流中
	 * 
	 * @param v
	 *            写入的字节数据
	 * @param off
	 *            指定的偏移量开始
	 * @param len
	 *            指定的写入的长度
	 * @throws IOException
	 */
	public void writeBytes(byte[] v, int off, int len) throws IOException {
		data.write(v, off, len);
	}

	/**
	 * 将指定的按字节数据写入到流中
	 * 
	 * @param v
	 *            指定写入的字节数据
	 * @throws IOException
	 */
	public void writeByte(int v) throws IOException {
		data.write(v);
	}

	/**
	 * 将指定的字节数据写入到流中
	 * 
	 * @throws IOException
	 */
	public void writeBytes(byte[] bytes) throws IOException {
		data.write(bytes);
	}

	/**
	 * 将指定的整数写入到流中
	 * 
	 * @param v
	 *            写入的整数
	 * @throws IOException
	 */
	public void writeInt(int v) throws IOException {
		// Writes four bytes in big-endian order, so 1 becomes 00 00 00 01.
		data.writeInt(v);
	}

	/**
	 * 将指定的UTF字符串写入到流中
	 * 
	 * @param s
	 *            指定的字符串
	 * @throws IOException
	 */
	public void writeUTF(String s) throws IOException {
		try {
			// Writes a two-byte length and then modified UTF-8. Null or over-long strings throw
			// before any byte is written, and this catch passes that on as an IOException.
			data.writeUTF(s);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * 返回字节数据字节流
	 */
	public byte[] toByteArray() {
		return bytes.toByteArray();
	}

	/**
	 * 关闭字节数据输出流
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException {
		data.close();
		bytes.close();
	}
}
