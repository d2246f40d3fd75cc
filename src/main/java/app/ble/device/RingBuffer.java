/*
 * A fixed 2048-byte circular queue. write appends at writePos and wraps to index 0, read consumes
 * from readPos, and count holds the unread bytes between them. setMarker saves readPos and count
 * so goMarker can rewind a partial parse and retry once more bytes have arrived.
 */
package app.ble.device;

// 环形缓冲区，可保存并恢复读位置
public class RingBuffer {
	public int capacity;
	public byte[] buffer;
	public int count, writePos, readPos, markReadPos, markCount;
	public RingBuffer(){
		capacity = 2048;
		buffer = new byte[2048];
		count = 0;
		writePos = readPos = markReadPos = markCount = 0;
	}

	public void setMarker() {
		markReadPos = readPos;
		markCount = count;
	}
	public void goMarker() {
		readPos = markReadPos;
		count = markCount;

	}

	public void write(byte[] b,int off, int len) {
		if (b==null || len==0) return ;
		// A chunk that reaches the end is split between the tail and the start. For example,
		// writePos 2040 and len 20 copies 8 bytes, then 12, leaving writePos at 12.
		if (writePos+len>= capacity) {
			int sub = capacity-writePos;
			System.arraycopy(b, off,buffer, writePos,sub);
			System.arraycopy(b, off+sub,buffer, 0,len-sub);
			writePos = len-sub;
		} else {
			System.arraycopy(b, off,buffer, writePos,len);
			writePos += len;
		}
		int newCount;
		synchronized (this) {
			newCount = count += len;
		}

		if (newCount > capacity) count = capacity;
		// The saved count also grows, so a goMarker after this write still sees the new bytes.
		markCount += len;
		if (markCount > capacity) markCount = capacity;
	}

	public int available() {
		return count;
	}

	public int read(byte[] b,int off, int len) {
		if (b==null || len==0) return 0;

		// A request larger than the unread count is clipped, so the return can be less than len,
		// and zero when empty.
		if (len > count) len = count;
		if (readPos+len >= capacity) {
			int sub = capacity-readPos;
			System.arraycopy(buffer, readPos,b, off,sub);
			System.arraycopy(buffer, 0,b,off+sub, len-sub);
			readPos = len-sub;
		} else {
			System.arraycopy(buffer, readPos,b, off,len);
			readPos += len;
		}

		synchronized (this) {
			count -= len;
			return len;
		}
	}
	public void reset() {
		count = 0;
		writePos = readPos = markReadPos = markCount = 0;
	}

}
