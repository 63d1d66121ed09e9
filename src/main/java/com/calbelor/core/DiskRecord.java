/*
 * Record read from a DataInput in two stages. The constructor calls readHeader, which reads flags,
 * title, two timestamps and three string/port/id triples. readBody then reads three more triples,
 * four geometry ints and thirty-two value ints, and finally sets loaded. The read order must match
 * the writer byte for byte.
 */
package com.calbelor.core;

import java.io.DataInput;
import java.io.IOException;

final class DiskRecord extends BaseRecord {
    byte flags;
    String title;
    long createdTime;
    long updatedTime;

    String path;
    /**
     * Port fields come from readUnsignedShort, so they range from 0 to 65535.
     */
    int pathPort;
    int pathId;
    String host;
    int hostPort;
    int hostId;
    String server;
    int serverPort;
    int serverId;

    String label;
    int labelPort;
    int labelId;
    String note;
    int notePort;
    int noteId;
    String tag;
    int tagPort;
    int tagId;

    int widthA;
    int heightA;
    int xOffsetA;
    int yOffsetA;

    int valueA;
    int valueB;
    int valueC;
    int valueD;
    int valueE;
    int valueF;
    int valueG;
    int valueH;
    int valueI;
    int valueJ;
    int valueK;
    int valueL;
    int valueM;
    int valueN;
    int valueO;
    int valueP;
    int valueQ;
    int valueR;
    int valueS;
    int valueT;
    int valueU;
    int valueV;
    int valueW;
    int valueX;
    int valueY;
    int valueZ;
    int valueAa;
    int valueAb;
    int valueAc;
    int valueAd;
    int valueAe;
    int valueAf;

    /**
     * True only after readBody finishes. If the stream throws partway, for example an EOFException
     * on truncated input, it stays false and the fields are only partly filled.
     */
    boolean loaded;

    /**
     * Leaves every field at its default and loaded false.
     */
    DiskRecord()
    {}

    /**
     * Reads only the header. The caller must later call readBody on a stream positioned where the
     * body starts.
     */
    DiskRecord(DataInput in) throws IOException {
        readHeader(in);
    }

    final void readHeader(DataInput in) throws IOException {
        flags = in.readByte();
        // readUTF reads a 2-byte length, then that many bytes of modified UTF-8.
        title = in.readUTF();
        createdTime = in.readLong();
        updatedTime = in.readLong();
        path = in.readUTF();
        pathPort = in.readUnsignedShort();
        pathId = in.readInt();
        host = in.readUTF();
        hostPort = in.readUnsignedShort();
        hostId = in.readInt();
        server = in.readUTF();
        serverPort = in.readUnsignedShort();
        serverId = in.readInt();
    }

    /**
     * The body's fixed part after the three triples is 36 ints, which is 144 bytes.
     */
    final void readBody(DataInput in) throws IOException {
        label = in.readUTF();
        labelPort = in.readUnsignedShort();
        labelId = in.readInt();
        note = in.readUTF();
        notePort = in.readUnsignedShort();
        noteId = in.readInt();
        tag = in.readUTF();
        tagPort = in.readUnsignedShort();
        tagId = in.readInt();

        widthA = in.readInt();
        heightA = in.readInt();
        xOffsetA = in.readInt();
        yOffsetA = in.readInt();

        // Thirty-two consecutive ints, 128 bytes, read in field order valueA to valueAf.
        valueA = in.readInt();
        valueB = in.readInt();
        valueC = in.readInt();
        valueD = in.readInt();
        valueE = in.readInt();
        valueF = in.readInt();
        valueG = in.readInt();
        valueH = in.readInt();
        valueI = in.readInt();
        valueJ = in.readInt();
        valueK = in.readInt();
        valueL = in.readInt();
        valueM = in.readInt();
        valueN = in.readInt();
        valueO = in.readInt();
        valueP = in.readInt();
        valueQ = in.readInt();
        valueR = in.readInt();
        valueS = in.readInt();
        valueT = in.readInt();
        valueU = in.readInt();
        valueV = in.readInt();
        valueW = in.readInt();
        valueX = in.readInt();
        valueY = in.readInt();
        valueZ = in.readInt();
        valueAa = in.readInt();
        valueAb = in.readInt();
        valueAc = in.readInt();
        valueAd = in.readInt();
        valueAe = in.readInt();
        valueAf = in.readInt();

        loaded = true;
    }
}
