/*
 * Loads an Intel HEX file into contiguous hex-string segments and cuts them into fixed-size
 * chunks. The constructor calls loadFile, which feeds each line to parseRecord. Type 4 records
 * open a segment with a base address, and type 0 records append data with address gaps filled by
 * "FF". The type 1 record sorts the segments, logs them and cuts them. loadStatus is 0 on success,
 * -1 for a missing or unreadable file and -3 for a malformed line.
 */
package device.util;

import app.ble.device.DebugUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class HexFileParser {
    /**
     * Fields from data to recordType describe the most recently parsed record, and every
     * parseRecord call overwrites them.
     */
    public String data;
    public int dataLength;
    public int recordAddress;
    public byte recordType;
    /**
     * Holds up to ten segments. segmentData keeps each segment as a hex string with two characters
     * per byte, and segmentAddrs keeps its start address.
     */
    public int[] segmentAddrs = new int[10];
    public String[] segmentData = new String[10];
    public int segmentCount = 0;
    /**
     * Chunk size in bytes, so each chunk holds at most 2048 hex characters.
     */
    public int segmentSize = 1024;
    public int loadStatus = 0;
    public int cutSegmentCount = 0;
    public int[] cutAddrs = null;
    public String[] cutData = null;

    public HexFileParser(String filename) {
        loadStatus = 0;
        File file = new File(filename);
        if (file.exists() && file.isFile()) {
            // loadStatus is still 0 while loadFile runs, so printSegments and cutSegments, which
            // it calls, pass their loadStatus checks.
            loadStatus = loadFile(filename);
        } else {
            loadStatus = -1;
        }
    }

    /**
     * Decodes the eight hex digits after ':' as a length, a 16-bit address and a type, then takes
     * length*2 hex characters of data. ":10010000..." gives dataLength 16, recordAddress 0x0100
     * and type 0. The checksum is not read.
     */
    private boolean parseRecord(String record) {
        if (record == null || record.isEmpty()) {
            return false;
        }
        if (record.charAt(0) != ':') {
            return false;
        }
        byte[] recordBytes = DebugUtil.hexStringToBytes(record.substring(1, 9));
        if (recordBytes == null) {
            return false;
        }
        dataLength = recordBytes[0] & 0xFF;
        // The masks undo sign extension of the signed bytes, so addresses above 0x7FFF stay
        // positive.
        recordAddress = ((recordBytes[1] << 8) & 0xFF00) | (recordBytes[2] & 0xFF);
        recordType = recordBytes[3];
        data = record.substring(9, (dataLength * 2) + 9);
        return true;
    }

    private int loadFile(String filename) {
        FileReader reader = null;
        try {
            reader = new FileReader(filename);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        if (reader == null) {
            return -1;
        }
        BufferedReader bufferedReader = new BufferedReader(reader);
        int lastValidStartAddr = 0;
        int segmentIndex = 0;
        boolean firstDataRecord = true;
        try {
            String record = bufferedReader.readLine();
            while (record != null) {
                if (parseRecord(record)) {
                    System.out.println(record);
                    if (recordType == 4) {
                        // Extended linear address record: starts a new segment
                        segmentIndex = segmentCount;
                        segmentCount++;
                        byte[] addrBytes = DebugUtil.hexStringToBytes(data);
                        // The two data bytes become the upper 16 bits of the address, so "0800"
                        // gives 0x08000000. The offset of the first data record is added later.
                        segmentAddrs[segmentIndex] = ((addrBytes[0] << 24) & -16777216) | ((addrBytes[1] << 16) & 16711680);
                        firstDataRecord = true;
                    } else if (recordType == 0) {
                        // Data record: gaps between records are filled with 0xFF
                        if (firstDataRecord) {
                            // A file with no type 4 record still gets one segment at index 0 with
                            // base address 0.
                            if (segmentCount == 0) {
                                segmentCount = 1;
                            }
                            segmentAddrs[segmentIndex] = segmentAddrs[segmentIndex] + recordAddress;
                            segmentData[segmentIndex] = data;
                            firstDataRecord = false;
                        } else {
                            // lastValidStartAddr is the address just past the previous record. If
                            // a record at 0x0000 with 16 bytes leaves 0x0010, a record at 0x0020
                            // is preceded by 16 "FF" bytes. Records at or below that address are
                            // appended directly.
                            if (lastValidStartAddr < recordAddress) {
                                segmentData[segmentIndex] += makePadding(recordAddress - lastValidStartAddr);
                            }
                            segmentData[segmentIndex] += data;
                        }
                        lastValidStartAddr = recordAddress + dataLength;
                    } else if (recordType == 1) {
                        // End of file record
                        sortSegments();
                        printSegments();
                        cutSegments();
                        return 0;
                    }
                    record = bufferedReader.readLine();
                } else {
                    // A line that fails parseRecord (empty, no ':' or bad hex) stops loading with
                    // -3.
                    return -3;
                }
            }
            // Reaching end of input without a type 1 record also returns 0, but sorting and
            // cutting never ran, so cutData stays null.
            try {
                bufferedReader.close();
                reader.close();
                return 0;
            } catch (IOException ex2) {
                ex2.printStackTrace();
                return 0;
            }
        } catch (IOException ex3) {
            ex3.printStackTrace();
            try {
                bufferedReader.close();
                reader.close();
                return -1;
            } catch (IOException ex4) {
                ex4.printStackTrace();
                return -1;
            }
        }
    }
    /**
     * Selection sort by address that swaps address and data together, so assembleContent can walk
     * the segments in ascending order.
     */
    private void sortSegments() {
        int i = 0;
        while (i < this.segmentCount) {
            int min = i;
            for (int j = min; j < this.segmentCount; j++) {
                if (this.segmentAddrs[min] > this.segmentAddrs[j]) {
                    min = j;
                }
            }
            if (min != i) {
                String tmpData = this.segmentData[min];
                int tmpAddr = this.segmentAddrs[min];
                this.segmentData[min] = this.segmentData[i];
                this.segmentAddrs[min] = this.segmentAddrs[i];
                this.segmentData[i] = tmpData;
                this.segmentAddrs[i] = tmpAddr;
            }
            i++;
        }
    }
    private void printSegments() {
        if (this.loadStatus != 0) {
            DebugUtil.writeBleLog("hex文件错误！");
        } else if (this.segmentCount == 0) {
            DebugUtil.writeBleLog("hex文件无数据！");
        } else {
            DebugUtil.writeBleLog("segmentNum = " + this.segmentCount);
            for (int i = 0; i < this.segmentCount; i++) {
                DebugUtil.writeBleLog("segmentAddr = " + this.segmentAddrs[i]);
                DebugUtil.writeBleLog("segmentLen = " + this.segmentData[i].length());
            }
        }
    }
    /**
     * First counts the chunks, ceil(bytes/segmentSize) per segment, to size the arrays, then fills
     * them. A 2500-byte segment gives chunks at offsets 0, 1024 and 2048, and the last one holds
     * 452 bytes.
     */
    private void cutSegments() {
        if (this.loadStatus == 0 && this.segmentCount != 0) {
            int cutNum = 0;
            for (int i = 0; i < this.segmentCount; i++) {
                int segLen = this.segmentData[i].length() / 2;
                cutNum += segLen / this.segmentSize;
                if (segLen % this.segmentSize != 0) {
                    cutNum++;
                }
            }
            DebugUtil.writeBleLog("doCutSegment: num = " + cutNum);
            this.cutSegmentCount = cutNum;
            this.cutAddrs = new int[this.cutSegmentCount];
            this.cutData = new String[this.cutSegmentCount];
            int count = 0;
            for (int i = 0; i < this.segmentCount; i++) {
                int segLen = this.segmentData[i].length() / 2;
                int segNum = segLen / this.segmentSize;
                if (segLen % this.segmentSize != 0) {
                    segNum++;
                }
                for (int j = 0; j < segNum; j++) {
                    int start = this.segmentSize * j;
                    DebugUtil.writeBleLog("getSegmentInfo: start = " + start);
                    this.cutAddrs[count] = this.segmentAddrs[i] + start;
                    DebugUtil.writeBleLog("getSegmentInfo: addr = " + this.cutAddrs[count]);
                    // end is counted in hex characters, hence the doubling, and is clamped for a
                    // short final chunk.
                    int end = (this.segmentSize + start) * 2;
                    if (end > this.segmentData[i].length()) {
                        end = this.segmentData[i].length();
                    }
                    DebugUtil.writeBleLog("getSegmentInfo: end = " + end);
                    this.cutData[count] = this.segmentData[i].substring(start * 2, end);
                    count++;
                }
            }
        }
    }
    public static int writeToSdcard(String writeStr) {
        try {
            FileWriter writer = new FileWriter("/mnt/sdcard/newHexFile.txt", false);
            writer.write(writeStr);
            writer.flush();
            writer.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return 0;
    }
    private String makePadding(int num) {
        DebugUtil.writeBleLog("padding: num = " + num);
        String padding = "";
        for (int i = 0; i < num; i++) {
            padding = padding + "FF";
        }
        return padding;
    }
    /**
     * Joins all segments into one image starting at the first segment's address, filling gaps
     * between segments with 0xFF. pos tracks the address just past the previous segment. Returns
     * null when loading failed or found no data.
     */
    public byte[] assembleContent() {
        if (this.loadStatus != 0) {
            return null;
        }
        if (this.segmentCount == 0) {
            return null;
        }
        String sHexContent = this.segmentData[0];
        int pos = this.segmentAddrs[0] + (this.segmentData[0].length() / 2);
        for (int i = 1; i < this.segmentCount; i++) {
            DebugUtil.writeBleLog("pos = " + pos);
            if (pos < this.segmentAddrs[i]) {
                sHexContent = sHexContent + makePadding(this.segmentAddrs[i] - pos);
            }
            sHexContent = sHexContent + this.segmentData[i];
            pos = this.segmentAddrs[i] + (this.segmentData[i].length() / 2);
        }
        DebugUtil.writeBleLog("sHexContent len = " + sHexContent.length());
        return DebugUtil.hexStringToBytes(sHexContent);
    }
    public int[] getCutAddrs() {
        return this.cutAddrs;
    }
    public String[] getCutData() {
        return this.cutData;
    }
    public int getCutSegmentCount() {
        return this.cutSegmentCount;
    }
}
