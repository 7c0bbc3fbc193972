/*
 * Supplies map tiles over HTTPS for the tile download layer, building a URL of the form
 * /tiles/zoom/x/y.png for each requested tile. It declares zoom levels 0–18, opaque tiles and at
 * most 4 downloads at once. One shared instance is used by the map.
 */
package pl.veltanex.mobile.maps;

import java.net.MalformedURLException;
import java.net.URL;

import org.mapsforge.core.model.Tile;
import org.mapsforge.map.layer.download.tilesource.AbstractTileSource;

/**
 * Tile source downloading PNG map tiles over HTTPS.
 */
public class PsiTileSource extends AbstractTileSource {
    private static final int PARALLEL_REQUESTS_LIMIT = 4;
    /**
     * Shared instance of this tile source.
     */
    public static final PsiTileSource INSTANCE = new PsiTileSource(new String[]{"tiles.example"}, 443);
    private static final String PROTOCOL = "https";
    private static final int ZOOM_LEVEL_MAX = 18;
    private static final int ZOOM_LEVEL_MIN = 0;

    public PsiTileSource(String[] hostNames, int port) {
        super(hostNames, port);
        // Default time-to-live for downloaded tiles, which the download layer uses to judge when a
        // cached tile is stale.
        this.defaultTimeToLive = 8279000L;
    }



    @Override
    public URL getTileUrl(Tile tile) throws MalformedURLException {
        // Uses one of the configured host names together with the port passed to the constructor.
        return new URL(PsiTileSource.PROTOCOL, this.getHostName(), this.port, getTilePath(tile));
    }

    public String getTilePath(Tile tile) {
        StringBuilder sb = new StringBuilder();
        sb.setLength(0);

        // For example zoom 7, x 70 and y 41 give "/tiles/7/70/41.png".
        return sb.append("/tiles/")
                .append(tile.zoomLevel)
                .append('/')
                .append(tile.tileX)
                .append('/')
                .append(tile.tileY)
                .append(".png")
                .toString();
    }

    @Override
    public int getParallelRequestsLimit() {
        return PARALLEL_REQUESTS_LIMIT;
    }

    @Override
    public byte getZoomLevelMax() {
        return ZOOM_LEVEL_MAX;
    }

    @Override
    public byte getZoomLevelMin() {
        return ZOOM_LEVEL_MIN;
    }

    @Override
    public boolean hasAlpha() {
        // Tiles are treated as opaque, so no transparency is kept when they are drawn.
        return false;
    }
}
