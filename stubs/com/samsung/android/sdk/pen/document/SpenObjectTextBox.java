// Stand-in for Samsung's S Pen SDK (not served anywhere): a text box.
package com.samsung.android.sdk.pen.document;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** A box in page coordinates holding plain text. */
public class SpenObjectTextBox extends SpenObjectBase {
    private String text = "";

    @Override
    public int getType() {
        return TYPE_TEXT_BOX;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        changed();
    }

    public String getText() {
        return text;
    }

    @Override
    void copyData(SpenObjectBase source) {
        text = ((SpenObjectTextBox) source).text;
    }

    @Override
    void writeData(DataOutputStream out) throws IOException {
        out.writeUTF(text);
    }

    @Override
    void readData(DataInputStream in) throws IOException {
        text = in.readUTF();
    }
}
