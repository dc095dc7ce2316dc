package app.pager;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.MenuItem;

import broadcast.ActionReceiver;
import collection.MapCollection;
import delegate.AppDelegate;
import menu.MenuItemWrapper;
import menuitem.ExtendedMenuItem;

public abstract class ReceiverBinding
{
    public Object receiver;
    public Object host;
    public abstract int getPriority();
    public abstract void onReceive();
    public abstract IntentFilter getFilter();

    /**
     * Any earlier registration is dropped first, and an empty filter leaves nothing registered.
     * unregister clears receiver, so every registration creates a new ActionReceiver.
     */
    public void register()
    {
        unregister();

        IntentFilter filter = getFilter();

        if( filter.countActions() == 0 )
            return;

        if( receiver == null )
            receiver = new ActionReceiver( 2, this );

        ((AppDelegate)host).context.registerReceiver( (ActionReceiver)receiver, filter );
    }

    public void unregister()
    {
        ActionReceiver r = (ActionReceiver)receiver;

        if( r != null )
        {
            AppDelegate owner = (AppDelegate)host;

            // unregisterReceiver throws IllegalArgumentException for a receiver that isn't
            // registered; that is ignored so unregister can run repeatedly.
            try {
                owner.context.unregisterReceiver( r );
            }
            catch( IllegalArgumentException e ) {
            }

            receiver = null;
        }
    }

    public ReceiverBinding( AppDelegate _host )
    {
        host = _host;
    }

    public ReceiverBinding( Context _context )
    {
        receiver = _context;
    }

    /**
     * With the Context constructor, host becomes a wrapper cache and receiver holds the Context.
     * Each ExtendedMenuItem is wrapped once and the same wrapper is returned afterwards.
     */
    public MenuItem wrapMenuItem( MenuItem item )
    {
        MenuItem menu;

        if( item instanceof ExtendedMenuItem )
        {
            ExtendedMenuItem supportItem = (ExtendedMenuItem)item;
            MapCollection coll;
            MenuItemWrapper wrapper;

            do {
                if( host == null )
                    host = new MapCollection( 0 );
                menu = (MenuItem)((MapCollection)host).get( supportItem );
                if( menu == null )
                {
                    coll = (MapCollection)host;
                    Context context = (Context)receiver;

                    wrapper = new MenuItemWrapper( context, supportItem );
                    coll.put( supportItem, wrapper );
                    menu = wrapper;
                }
                break;
            }
            while( false );
        }
        else
            menu = item;
        return menu;
    }

    public ReceiverBinding( Bitmap _bitmap )
    {
        host = new int[1];
        receiver = _bitmap;
    }
}
