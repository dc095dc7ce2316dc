package app.pager;

import android.graphics.Bitmap;

/**
 * A bitmap (receiver) and the GL texture made from it (host, int[1]; 0 until uploaded).
 */
public abstract class ReceiverBinding
{
    public Object receiver;
    public Object host;

    public ReceiverBinding( Bitmap _bitmap )
    {
        host = new int[1];
        receiver = _bitmap;
    }
}
