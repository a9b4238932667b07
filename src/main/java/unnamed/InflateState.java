package unnamed;

import com.jcraft.jzlib.ZStream;

/**
 * zlib 解压状态：JZlib 的 ZStream 的薄包装，每次调用前后与 InflateStream 的字段同步
 */
public final class InflateState {

	private ZStream z;	//<! JZlib 的流

	public InflateState() {
	}

	/**
	 * 初始化解压
	 * @param stream 流
	 * @param windowBits 窗口位数（15）
	 * @return 0 成功，否则 zlib 错误码
	 */
	public final int init(InflateStream stream, int windowBits) {
		z = new ZStream();
		return z.inflateInit(windowBits);
	}

	/**
	 * 解压一步
	 * @param stream 流
	 * @param flush zlib 的 flush 值
	 * @return 0 继续，1 结束，其余为错误
	 */
	public static int inflate(InflateStream stream, int flush) {
		ZStream z = stream.state.z;
		z.next_in = stream.nextIn;
		z.next_in_index = stream.nextInIndex;
		z.avail_in = stream.availIn;
		z.total_in = stream.totalIn;
		z.next_out = stream.nextOut;
		z.next_out_index = stream.nextOutIndex;
		z.avail_out = stream.availOut;
		z.total_out = stream.totalOut;

		int result = z.inflate(flush);

		stream.nextInIndex = z.next_in_index;
		stream.availIn = z.avail_in;
		stream.totalIn = z.total_in;
		stream.nextOutIndex = z.next_out_index;
		stream.availOut = z.avail_out;
		stream.totalOut = z.total_out;
		return result;
	}

	/**
	 * 结束解压，释放状态
	 * @param stream 流
	 * @return zlib 结果码
	 */
	public final int end(InflateStream stream) {
		return z.inflateEnd();
	}
}
