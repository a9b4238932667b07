package unnamed;

/**
 * zlib 解压流：输入输出缓冲与计数（字段与 JZlib 的 ZStream 一一对应）
 */
public final class InflateStream {

	public InflateState state;		//<! 解压状态

	public byte[] nextIn;			//<! 输入缓冲
	public int nextInIndex;			//<! 下一个输入字节
	public int availIn;				//<! 可用输入字节数
	public long totalIn;			//<! 已读入总数

	public byte[] nextOut;			//<! 输出缓冲
	public int nextOutIndex;		//<! 下一个输出位置
	public int availOut;			//<! 可用输出空间
	public long totalOut;			//<! 已输出总数

	public InflateStream() {
	}
}
