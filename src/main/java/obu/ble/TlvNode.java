/*
 * Builds, encodes and decodes a tree of tag-length-value nodes. A leaf keeps its whole encoding
 * (tag, length bytes and content) in mData, with mContentOffset and mContentLength marking the
 * content. A branch keeps only mChildList and is encoded on demand by toBytes, which sizes the
 * result through totalLength. Lengths take one byte below 128; larger values take 0x80 plus a byte
 * count, followed by that many big-endian bytes. These are written by fillLength and sized by
 * getLengthSize.
 */
package obu.ble;

import obu.ble.link.HexUtil;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TlvNode {
	
	public static final String TAG = "n";
	public static final boolean VDBG = false;
	public static final int COMMAND_TAG = 0x80;
	public static final int REPLY_TAG = 0x81;
	
	/**
	 * Non-null marks a branch. setContent and parse clear it, and appendChild clears mData, so a
	 * node holds either children or data, not both.
	 */
	public List<TlvNode> mChildList = null;
	public byte[] mData;
	public TlvNode mParent = null;
	public byte mTag = 0;
	public int mContentLength = 0;
	public int mContentOffset = 0;
    public int mDepth = 1;
	
	public TlvNode(){
		reset();
	}

	public TlvNode(byte tag){
		reset();
		mTag = tag;
	}
	
	/**
	 * Counts the bytes of the length field: 127 needs 1. For 300, r starts at 1 and the value
	 * shifts to 1 and then 0, giving r = 3: the prefix byte plus two value bytes.
	 */
	public int getLengthSize(int val) {
		if (val < 128) {
			return 1;
		}else{
			int r = 1;
			while (val > 0) {
				val = (val >> 8);
				r += 1;
			}
			return r;
		}
	}
	
	/**
	 * 将val值压缩填充到byte数组w中， 返回填充的字节数
	 */
	public int fillLength(byte[] w, int off, int val) {
		
		if (val >= 0 && val < 128) {
			w[off] = (byte) val;
			return 1;
		}
		// Leading zero bytes of the 32-bit value are skipped, and the first nonzero byte is
		// preceded by 0x80 plus the number of bytes that follow. For 300 this writes 82 01 2C and
		// returns 3.
		boolean nb0 = true;
		int s = 0;
		int n = 4;
		for (int i = 0; i < n; i += 1) {
			byte b = (byte) ((val >> ((n - 1 - i) * 8)) & 0x0FF);
			if (nb0 && b == 0) {
				continue;
			}
			if (nb0) {
				nb0 = false;
				
				//将byte最高位设为1， 表示这个byte后续是长度
				//低7位， 表示长度字节数
				w[off + s] = (byte) ((4 - i) | 0x80);
				s += 1;
			}
			w[off + s] = b;
			s += 1;
		}
		return s;
	}

	
	public void reset(){
		
		if (null != mChildList) {
			mChildList = null;
		}
		if (null != mData) {
			mData = null;
		}
		mParent = null;
		mContentLength = 0;
		mContentOffset = 0;
		// The tag defaults to 0x80, the same value as COMMAND_TAG; mDepth is left unchanged here.
		mTag = (byte)0x80;
	}
	
	public boolean isWithoutReply(){
		return ((mTag & 0x80) != 0);
	}
	
	public boolean isSkipError(){
		return ((mTag & 0x40) != 0);
	}
	
	public int getChildCount(){
		if (null == mChildList) {
			return 0;
		}
		return mChildList.size();
	}
	/**
	 * 获取第i个子节点
	 */
	public TlvNode getChild(int i){
		if (null == mChildList) {
			return null;
		}
		return mChildList.get(i);
	}
	
	public void appendChild(byte[] val, boolean withoutReply, boolean skipError){
		appendChild(val, 0, val.length, withoutReply, skipError);
	}
	
	public void appendChild(byte[] val, int off, int len, boolean withoutReply, boolean skipError){
		if (null != mData) {
			mData = null;
			mContentLength = 0;
			mContentOffset = 0;
		}
		if (null == mChildList) {
			mChildList = new ArrayList<TlvNode>();
		}
		TlvNode tlv = new TlvNode();
		tlv.mParent = this;
		tlv.mDepth = mDepth + 1;
		// Children are tagged by position, counting from 1. The third child appended with
		// withoutReply gets 0x83; adding skipError makes it 0xC3.
		byte tag = (byte) (mChildList.size() + 1);
		if (withoutReply) {
			tag = (byte) (tag | 0x80);
		}
		if (skipError) {
			tag = (byte) (tag | 0x40);
		}
		tlv.setTag(tag);
		tlv.setContent(val, off, len);
		mChildList.add(tlv);
	}
	
	public void appendChildHex(String hex, boolean withoutReply, boolean skipError){
		byte[] w = HexUtil.hexToBytes(hex);
		appendChild(w, 0, w.length, withoutReply, skipError);
	}
	
	/**
	 * 是否为空节点
	 * 当前判断标准是 没有子节点， 且 mData没有数据 或者 内容长度为0
	 */
	public boolean isNull(){
		if (null != mChildList) {
			return false;
		}else if (null == mData) {
			return true;
		}
		return (mContentLength == 0);
	}
	
	public TlvNode setTag(byte tag){
		mTag = tag;
		//只会存储第一个字节，也就是tag字节，第二次开始的字节不考虑
		if (null != mData && mData.length > 1) {
			mData[0] = tag;
		}
		return this;
	}
	
	public byte getTag(){
		return mTag;
	}
	
	public byte[] getContent(){
		
		if (null != mData) {
			byte[] w = new byte[mContentLength];
			if (mContentLength > 0) {
				System.arraycopy(mData, mContentOffset, w, 0, w.length);
			}
			return w;
		}else{
			return new byte[0];
		}
		
	}
	
	public TlvNode setContent(byte[] val){
		return setContent(val, 0, val.length);
	}
	
	public TlvNode setContent(byte[] val, int off, int len){
		if (null != mChildList) {
			mChildList = null;
		}
		// The encoding is built whole: for len 5, mData is the tag, then 05, then five content
		// bytes, and mContentOffset is 2.
		int n = getLengthSize(len);
		mData = new byte[1 + n + len];
		mData[0] = mTag;
		mContentOffset = 1 + fillLength(mData, 1, len);
		mContentLength = len;
		if (mContentLength > 0) {
			System.arraycopy(val, off, mData, mContentOffset, mContentLength);
		}
		
		return this;
	}
	
	/**
	 * 总长度
	 */
	public int totalLength() {
		
		int r = 0;
		// A branch's size is recomputed from its children with a minimal length field rather than
		// read from a stored header.
		if (null != mChildList) {
			for (int i = 0; i < mChildList.size(); i += 1) {
				TlvNode tlv = mChildList.get(i);
				r += tlv.totalLength();
			}
			int n = getLengthSize(r);
			return 1 + n + r;
		}else if (null != mData) {
			return mData.length;
		}else{
			return 0;
		}
	}
	
	public byte[] toBytes() {
		
		if (null != mChildList) {
			int r = 0;
			for (int i = 0; i < mChildList.size(); i += 1) {
				r += mChildList.get(i).totalLength();
			}
			byte[] w = new byte[1 + getLengthSize(r) + r];
			byte[] tmp;
			int o = 0;
			w[o] = mTag;
			o += 1;
			o += fillLength(w, o, r);
			for (int i = 0; i < mChildList.size(); i += 1) {
				TlvNode tlv = mChildList.get(i);
				tmp = tlv.toBytes();
				System.arraycopy(tmp, 0, w, o, tmp.length);
				o += tmp.length;
			}
			return w;
		}else if (null != mData) {
			// Returns the node's own mData array rather than a copy, so writing into the result
			// changes the node.
			return mData;
		}else {
			//只有tag， 没有数据
			return new byte[]{mTag, (byte)0};
		}
	}
	
	//set mTag need Called after this call
	public boolean parseHex(String hexString, int maxLayer){
		byte[] bs = HexUtil.hexToBytes(hexString);
		return parse(bs, maxLayer);
	}
	
	public boolean parse(byte[] data, int maxLayer){
		return parse(data, 0, data.length, maxLayer);
	}
	
	public boolean parse(byte[] data, int off, int len, int maxLayer) {
		
		if (null != mChildList) {
			mChildList = null;
		}
		if (null != mData) {
			mData = null;
		}
		if (off < 0 || len < 2 || off > data.length - len) {
			//数据长度不足
			return false;
		}
		mTag = data[off + 0x00];
		int i = 1;
		if (maxLayer < 1) {
			Log.d(TAG, "解析的层数据小于1");
			return false;
		}
		if (null == mParent) {
			mDepth = 1;
		}else{
			mDepth = mParent.mDepth + 1;
		}
		if ((data[off + i] & 0x0FF) <= 0x7F) {
			mContentLength = (data[off + i] & 0x0FF);
			i += 1;
		}else{
			// In the long form, the low seven bits give how many length bytes follow, at most
			// four; for example, 82 01 2C means 300. A four-byte value with its top bit set turns
			// negative and is rejected.
			int nlen = (data[off + i] & 0x7F);
			i += 1;
			if (nlen > 4 || nlen > len - i) {
				//长度字段无效或数据长度不足
				return false;
			}
			int val = 0;
			for (int j = 0; j < nlen; j++) {
				val = ((val << 8) | (data[off + i] & 0x0FF));
				i += 1;
			}
			if (val < 0) {
				return false;
			}
			mContentLength = val;
		}
		mContentOffset = i;
		if (mContentLength > len - i) {
			//数据长度不足
			return false;
		}
		// A node whose depth is below maxLayer becomes a branch, and its content is parsed as
		// consecutive children. Reaching maxLayer makes a leaf: with maxLayer 1 the root stays a
		// leaf, and with 2 its children do.
		if (mDepth < maxLayer) {
			if (null == mChildList) {
				mChildList = new ArrayList<TlvNode>();
			}
			int end = mContentOffset + mContentLength;
			while (i < end) {
				TlvNode tlv = new TlvNode();
				tlv.mParent = this;
				
				//递归调用
				if (!tlv.parse(data, off + i, end - i, maxLayer)) {
					return false;
				}
				// Advances by the child's encoded size; for a leaf this equals the bytes it
				// consumed.
				i += tlv.totalLength();
				mChildList.add(tlv);
			}
		}else{
			mContentOffset = i;
			int w_len = mContentOffset + mContentLength;
			byte[] w = new byte[w_len];
			mData = w;
			// The leaf copies its own header and content, so mData does not share the input array
			// and its offsets start at the node's tag.
			System.arraycopy(data, off, mData, 0, w.length);
		}
		
		return true;
	}
	
	/// 返回状态字
	/////////////////////////
	public boolean isOK() {
		
		// The status word is read from the last two bytes; content ending in 90 00 gives 0x9000.
		if (null != mData && mData.length >= 2) {
			int w = ((mData[mData.length - 2] & 0x0FF)) << 8
					| (mData[mData.length - 1] & 0x0FF);
			return (w == 0x9000);
		}
		return false;
	}
	
	public int status(){
		
		if (null != mData && mData.length >= 2) {
			int w = ((mData[mData.length - 2] & 0x0FF)) << 8
					| (mData[mData.length - 1] & 0x0FF);
			
			return w;
		}
		return -1;
	}
	
	public String statusHex(){
		
		if (null != mData && mData.length >= 2) {
			return HexUtil.bytesToHexRange(mData, mData.length - 2, 2);
		}
		return "FFFF";
	}
	
	public byte[] response() {
		
		// Returns the content without its trailing status word: content 01 02 90 00 gives 01 02.
		if (null != mData && mData.length >= 2 && mContentLength >= 2) {
			byte[] w = new byte[mContentLength - 2];
			System.arraycopy(mData, mContentOffset, w, 0, w.length);
			return w;
		}else{
			return new byte[0];
		}
	}
	
	public String responseHex() {
		
		if (null != mData && mData.length >= 2 && mContentLength >= 2) {
			String hex = HexUtil.bytesToHexRange(mData, mContentOffset, mContentLength - 2);
			
			return hex;
		}
		return "";
	}

	public int asInt(int index) {
		if (mData == null || mData.length < 2) {
			return 0;
		}
		// Reads four big-endian bytes starting index bytes into the content. With 6 content bytes
		// only index 0 to 2 is accepted; any other index, or a missing or short mData, gives 0.
		if (index < 0 || index > mContentLength - 4
				|| mContentOffset + index + 4 > mData.length) {
			return 0;
		}
		int r = 0;
		for (int i = 0; i < 4; i++) {
			r = r << 8 | (mData[mContentOffset + index + i] & 0x0FF);
		}
		return r;
	}
	
	public String toHexString() {
		byte[] bs = toBytes();
		try {
			return HexUtil.bytesToHexRange(bs, 0, bs.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

}
