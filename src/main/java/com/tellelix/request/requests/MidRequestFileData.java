/*
 * Uploads files as a multipart/form-data body with POST or PUT. Each file becomes a part with a
 * Content-Disposition line, an octet-stream Content-Type and its raw bytes, and a closing boundary
 * ends the body. The request handler is kept in a field during write so the per-file copier can
 * report progress. getPars is null, so nothing is added to the URL.
 */
package com.tellelix.request.requests;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class MidRequestFileData extends MidAbstractRequestData {

    /**
     * Generated once per class load, so every instance shares the same 32-character hex boundary,
     * also used in the Content-Type header.
     */
    private static final String BOUNDARY = UUID.randomUUID().toString().toLowerCase().replaceAll("-", "");
    private static final String TWOHYPHENS = "--";
    private static final String END = "\r\n";
    private static final String WRITE_CONTENT_DISPOSITION_ONE = "Content-Disposition: form-data; name=\"file\";filename=\"%s\"\r\n";
    private static final String WRITE_CONTENT_DISPOSITION_MULTIPLE = "Content-Disposition: form-data; name=\"files\";filename=\"%s\"\r\n";
    private static final String WRITE_CONTENT_TYPE = "Content-Type:application/octet-stream \r\n";

    private MidRequestHandler requestHandler;

    private List<File> files = new ArrayList<>();
    private final static int MAX_BUFFER_SIZE = 256*1024;

    public MidRequestFileData() {
        addHeader("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
    }

    public MidRequestFileData post() {
        setMethod(Method.POST);
        return this;
    }

    public MidRequestFileData put() {
        setMethod(Method.PUT);
        return this;
    }

    public MidRequestFileData addRequestData(File file) {
        files.add(file);
        return this;
    }

    public MidRequestFileData addRequestData(List<File> fs) {
        files.addAll(fs);
        return this;
    }

    @Override
    public void write(OutputStream outputStream, MidRequestHandler requestHandler) throws IOException {

        this.requestHandler = requestHandler;
        int fileSize = files.size();
        if (this.requestHandler != null) {
            this.requestHandler.sendStartMessage(fileSize);
        }
        // With no files nothing is written, but the handler still gets start with 0, then end.
        if (fileSize > 0) {
            DataOutputStream dataOut = new DataOutputStream(outputStream);
            // One file is sent under the field name file with index 0. Several files use the name
            // files with indices 1 to n, because index++ runs before the index argument is read:
            // three files give 1, 2, 3.
            if (fileSize == 1) {
                _write(dataOut, files.get(0), 0);
            } else {
                int index = 0;
                while (index < fileSize) {
                    _write(dataOut, files.get(index++), index);
                }
            }
            // The closing boundary follows the last part; the stream is flushed but left open.
            dataOut.writeBytes(TWOHYPHENS + BOUNDARY + TWOHYPHENS + END);
            dataOut.flush();
        }

        if (this.requestHandler != null) {
            this.requestHandler.sendEndMessage();
        }
    }

    private void _write(DataOutputStream dataOut, File file, int index) throws IOException {
        // writeBytes keeps only the low byte of each char; the file name is written as UTF-8.
        dataOut.writeBytes(TWOHYPHENS + BOUNDARY + END);
        _writeDisposition(dataOut, index, file.getName());
        dataOut.writeBytes(END);
        // Progress indexes are 1-based, so the single-file index 0 becomes 1.
        _writeFile(dataOut, file, Math.max(index, 1));
        dataOut.writeBytes(END);
    }

    private void _writeDisposition(DataOutputStream dataOut, int index, String fileName) throws IOException {
        // Index 0 selects the single-file field name; any higher index selects the multi-file one.
        if (index < 1) {
            dataOut.write(String.format(Locale.getDefault(), WRITE_CONTENT_DISPOSITION_ONE, fileName).getBytes("UTF-8"));
        } else {
            dataOut.write(String.format(Locale.getDefault(), WRITE_CONTENT_DISPOSITION_MULTIPLE, fileName).getBytes("UTF-8"));
        }
        dataOut.writeBytes(WRITE_CONTENT_TYPE);
    }

    private void _writeFile(DataOutputStream dataOut, File file, int index) throws IOException{
        // Progress restarts at 0 for each file and is measured against that file's length; a 256
        // KiB buffer is allocated per file.
        long fileSize = file.length();
        FileInputStream fileInput = new FileInputStream(file);
        byte[] buffer = new byte[MAX_BUFFER_SIZE];
        int n;
        long readBytes = 0;
        try {
            while (-1 != (n = fileInput.read(buffer))) {
                dataOut.write(buffer, 0, n);
                if (this.requestHandler != null) {
                    readBytes += n;
                    this.requestHandler.sendProgressMessage(index, readBytes, fileSize);
                }
            }
        } finally {
            // The file is closed even when copying fails, and the exception still reaches the
            // sender, which reports onFail.
            fileInput.close();
        }
    }

    @Override
    public String getPars() {
        return null;
    }
}
