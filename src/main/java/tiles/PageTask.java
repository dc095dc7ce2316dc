/*
 * Runs one of three state changes on a ReaderSession, chosen by kind. Kind 0 moves state 6 to 4
 * when a base tile exists, then refreshes without forcing. Kind 1 sets state 1 and forces a
 * refresh. Any other kind resets the session and queues a kind 1 task on the session's scheduler,
 * so a reset leads to a forced refresh.
 */
package tiles;

public final class PageTask implements Runnable {
    public final int kind;
    public final ReaderSession owner;

    public PageTask(ReaderSession owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                ReaderSession session = owner;
                int state = session.state;
                // The state is changed only when it is 6 and a base tile exists; the refresh below
                // runs in every case.
                if (state == 6) {
                    TileKey baseTile = session.baseTile;
                    if (baseTile != null) {
                        session.state = 4;
                    }
                }
                session.refresh(false);
                return;
            }
            case 1: {
                ReaderSession session = owner;
                session.state = 1;
                session.refresh(true);
                return;
            }
            default: {
                ReaderSession session = owner;
                session.reset();
                session.scheduler.execute(new PageTask(session, 1));
            }
        }
    }
}
