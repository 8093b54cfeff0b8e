/*
 * Form-style request whose parameters are an ordered list of name-value pairs joined by '&'. With
 * GET, HEAD or OPTIONS the joined string goes into the URL; with POST or DELETE it is written as
 * the body in the chosen charset.
 */
package com.tellelix.request.requests;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class MidRequestData extends MidAbstractRequestData{

    private List<MidNameValuePair> paraPairList = new ArrayList<>();

    public MidRequestData() {

    }

    public MidRequestData addRequestData(List<MidNameValuePair> parameters) {
        paraPairList.addAll(parameters);
        return this;
    }

    public MidRequestData addRequestData(MidNameValuePair nameValuePair) {
        paraPairList.add(nameValuePair);
        return this;
    }

    public MidRequestData addRequestData(String key, Object val) {
        // A null value is stored as an empty string.
        MidNameValuePair nameValuePair = new MidNameValuePair(key, val==null?"":val.toString());
        paraPairList.add(nameValuePair);
        return this;
    }

    /**
     * Returns the live list, so changes made through it show up in the next getPars call.
     */
    public List<MidNameValuePair> getParamList() {
        return paraPairList;
    }

    public MidRequestData get() {
        setMethod(Method.GET);
        return this;
    }

    public MidRequestData post() {
        setMethod(Method.POST);
        return this;
    }

    public MidRequestData head() {
        setMethod(Method.HEAD);
        return this;
    }

    public MidRequestData options() {
        setMethod(Method.OPTIONS);
        return this;
    }

    public MidRequestData delete() {
        setMethod(Method.DELETE);
        return this;
    }

    public String getPars() {
        // No pairs gives null, which url() treats as no query and write sends as an empty body.
        if (paraPairList.size() < 1) {
            return null;
        }
        ListIterator<MidNameValuePair> it = paraPairList.listIterator();
        StringBuilder builder = new StringBuilder();
        while(it.hasNext()) {
            builder.append(it.next().toString());
            builder.append("&");
        }
        // Drops the trailing '&': pairs whose toString is a=1 and b=2 build a=1&b=2& and return
        // a=1&b=2.
        return builder.deleteCharAt(builder.length() - 1).toString();
    }

    @Override
    public void write(OutputStream outputStream, MidRequestHandler requestHandler) throws IOException {
        String content = getPars();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, this.encode()));
        writer.write(content == null? "": content );
        // Closing the writer flushes the buffered text and also closes the connection's output
        // stream.
        writer.close();
        outputStream.flush();
    }
}
