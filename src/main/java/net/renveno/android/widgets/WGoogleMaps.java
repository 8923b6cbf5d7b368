/*
 * Shows a map of points of interest declared as child XML elements, grouping nearby points into
 * numbered cluster markers that change with zoom. initWithXMLNode reads options, builds the
 * layouts and collects points via addSubItem; addAsChild attaches the layout and starts
 * InitializeMapViewInAThread, which polls once a second until the container view exists, swaps in
 * a MapFragment and waits for its map. The map is then positioned and given listeners, and
 * ResourceInThreadObject builds the cluster levels on a worker thread. Its Handler marks them
 * loaded, after which refreshClustersDisplay, run on each camera change, shows the level matching
 * the zoom.
 */
package net.renveno.android.widgets;

import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedList;
import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RImage;
import net.renveno.android.utils.CUserLocation;

import org.dom4j.Element;

public class WGoogleMaps extends IWidget
{
	List<MapClusterList>		m_cmlMapLevelsList;
	/**
	 * Number of cluster levels built, indexed 0 to 11; level 0 holds one cluster per visible POI
	 * and each higher level merges over a doubled radius.
	 */
	protected static final int	ClustersZoomLevels	= 12;
	protected GoogleMap			googleMap;
	/**
	 * Base merge radius in meters, the unit returned by Location.distanceTo; level n merges
	 * clusters closer than this times 2^n.
	 */
	protected int				DistanceBetweenPoints;
	/**
	 * Index of the cluster level whose markers are visible; -1 means none yet, so the next
	 * refreshClustersDisplay always redraws.
	 */
	protected int				m_iDisplayedZoomLevel;
	protected RImage			m_riClusterImage;

	protected RelativeLayout	m_mkMapView;
	protected RelativeLayout	m_mkParentMapView;
	private MapFragment			frag;

	public interface IOnItemsAreLoadedCallback
	{
		public void itemsAreLoaded();
	}

	/**
	 * One-shot request to center on the user's position; consumed by the location listener on the
	 * first fix, or by map setup via showCurrentLocation.
	 */
	protected boolean										m_bZoomToUserLocationAfterMapIsLoaded;
	protected boolean										m_bDisableClustering;
	protected ProgressBar									m_pbLoadingIndicator;
	/**
	 * POIs in the order addSubItem received them; getClosestPOIIndex returns indices into this
	 * list.
	 */
	protected List<WGoogleMapsPOI>							m_nsmaPOIList;
	/**
	 * Stays false while levels are being rebuilt so camera changes cannot read or add markers to
	 * half-built lists.
	 */
	protected boolean										m_bClustersLoaded;
	protected List<NSMAClusteredLevel>						m_lClusteredMapList;
	/**
	 * Deferred camera target from animateToLocation, used once the map exists; 0,0 on both axes is
	 * read as no target.
	 */
	protected double										m_dZoomToLatitude;
	protected double										m_dZoomToLongitude;
	protected boolean										m_bSpanAuto;

	/**
	 * Runs on every location update from the map's my-location layer.
	 */
	GoogleMap.OnMyLocationChangeListener					lLocationChangedListener	= new GoogleMap.OnMyLocationChangeListener()
																						{

																							@Override
																							public void onMyLocationChange(Location location)
																							{
																								// While the request flag is set the first fix
																								// centers the camera at zoom 13 and clears the flag,
																								// so later fixes fall to the callback branch.
																								if(true == m_bZoomToUserLocationAfterMapIsLoaded)
																								{
																									googleMap.animateCamera(CameraUpdateFactory
																											.newLatLngZoom(new LatLng(location
																													.getLatitude(), location
																													.getLongitude()), 13));
																									m_bZoomToUserLocationAfterMapIsLoaded = false;
																								}
																								else
																								{
																									// Every fix after the initial zoom notifies
																									// listeners of this widget with argument 0.
																									sendCallbackEvent(getID(), 0);
																								}
																							}
																						};

	/**
	 * Defaults here are replaced by initWithXMLNode when the matching XML attributes are present.
	 */
	public WGoogleMaps()
	{
		DistanceBetweenPoints = 1000; // Should be 1000m by default
		m_iDisplayedZoomLevel = -1;
		m_riClusterImage = null;
		m_bZoomToUserLocationAfterMapIsLoaded = false;
		m_bDisableClustering = false;
		m_pbLoadingIndicator = null;
		m_nsmaPOIList = null;
		m_bClustersLoaded = false;
		m_dZoomToLatitude = 0;
		m_dZoomToLongitude = 0;
		m_bSpanAuto = false;
	}

	IOnItemsAreLoadedCallback	m_ipcItemsAreLoadedCallback	= null;

	class MapClusterList
	{
		List<WMapCluster>	wmclMapClusters;
	}

	class WMapCluster
	{
		List<WGoogleMapsPOI>	ugmItemsList;
	}

	/**
	 * One cluster on one level: either a single POI, or several merged POIs shown as a count
	 * badge.
	 */
	protected class NSMACluster
	{
		/**
		 * Count of POIs this cluster covers; summed as clusters merge, and a value above 1 selects
		 * the badge icon.
		 */
		public int			iChildClusters;
		public Location		llClusterPosition;
		/**
		 * Non-null only for single-POI clusters; merging clears it, which is how info-window
		 * clicks tell singles from groups.
		 */
		public WGoogleMapsPOI	wgmClusterPOI;
		/**
		 * Cached marker id so findClusterWithMarker can match a clicked Marker without keeping
		 * Marker comparisons.
		 */
		public String		nsstrMarkerID;
		public String		nsstrTitle;
		public String		nsstrSubtitle;
		public Marker		mMapMarker;

		public NSMACluster()
		{
			nsstrTitle = null;
			nsstrSubtitle = null;
			mMapMarker = null;
		}
	}

	/**
	 * The list position of this level in m_lClusteredMapList is its cluster level number.
	 */
	public class NSMAClusteredLevel
	{
		public List<NSMACluster>	nsmacClusters;
	}

	/**
	 * Runs on the ResourceInThreadObject worker and replaces m_lClusteredMapList wholesale; it
	 * reads m_nsmaPOIList and each POI's hidden status at that moment.
	 */
	public void createClusterMap()
	{
		m_bClustersLoaded = false;
		m_lClusteredMapList = new LinkedList<NSMAClusteredLevel>();
		NSMAClusteredLevel nsmaclLevel = new NSMAClusteredLevel();
		nsmaclLevel.nsmacClusters = new LinkedList<NSMACluster>();
		m_lClusteredMapList.add(nsmaclLevel);
		// POIs hidden at build time get no cluster on any level; showing them later needs
		// refreshClusters.
		for(int iStep = 0; iStep < m_nsmaPOIList.size(); iStep++)
		{
			WGoogleMapsPOI wgmPoint = m_nsmaPOIList.get(iStep);
			if(!wgmPoint.getHiddenStatus())
			{
				NSMACluster nsmaCluster = new NSMACluster();
				nsmaCluster.iChildClusters = 1;
				nsmaCluster.wgmClusterPOI = wgmPoint;
				nsmaCluster.llClusterPosition = new Location("");
				nsmaCluster.nsstrTitle = wgmPoint.getTitle();
				nsmaCluster.nsstrSubtitle = wgmPoint.getSubTitle();
				nsmaCluster.llClusterPosition.setLatitude(wgmPoint.getGeo().latitude);
				nsmaCluster.llClusterPosition.setLongitude(wgmPoint.getGeo().longitude);
				nsmaclLevel.nsmacClusters.add(nsmaCluster);
			}
		}
		// Start analyzing each level from the lowest to the highest one to create the clusters
		for(int iStep = 1; iStep < ClustersZoomLevels; iStep++)
		{
			NSMAClusteredLevel nsmaclLevel1 = new NSMAClusteredLevel();
			nsmaclLevel1.nsmacClusters = new LinkedList<NSMACluster>();
			if(m_lClusteredMapList != null)
			{
				m_lClusteredMapList.add(nsmaclLevel1);
				// Each level is built only from the level just below it, so merges accumulate:
				// level 2 groups level-1 clusters, never raw POIs.
				NSMAClusteredLevel nsmaPreviousLevel = m_lClusteredMapList.get(iStep - 1);
				for(int jStep = 0; jStep < nsmaPreviousLevel.nsmacClusters.size(); jStep++)
				{
					boolean bAdded = false;
					if(!m_bDisableClustering)
					{
						for(int kStep = 0; kStep < nsmaclLevel1.nsmacClusters.size() && !bAdded; kStep++)
						{
							// Greedy first match: a cluster joins the first already-placed cluster
							// within the radius. With the default 1000 m, level 3 merges anything
							// closer than 8000 m. The merged cluster keeps the position of
							// whichever cluster was placed first, not a centroid.
							if(nsmaPreviousLevel.nsmacClusters.get(jStep).llClusterPosition.distanceTo(nsmaclLevel1.nsmacClusters.get(kStep).llClusterPosition) < DistanceBetweenPoints
									* (int) Math.pow(2, iStep))
							{
								// Title, subtitle and POI are cleared because a group has no
								// single point to describe or act on.
								nsmaclLevel1.nsmacClusters.get(kStep).iChildClusters += nsmaPreviousLevel.nsmacClusters.get(jStep).iChildClusters;
								nsmaclLevel1.nsmacClusters.get(kStep).nsstrTitle = null;
								nsmaclLevel1.nsmacClusters.get(kStep).nsstrSubtitle = null;
								nsmaclLevel1.nsmacClusters.get(kStep).wgmClusterPOI = null;
								bAdded = true;
							}
						}
					}
					// Clusters that found no neighbour, or every cluster when clustering is
					// disabled, are copied up unchanged, so each level still accounts for every
					// visible POI.
					if(!bAdded)
					{
						NSMACluster nsmaCluster = new NSMACluster();
						nsmaCluster.iChildClusters = nsmaPreviousLevel.nsmacClusters.get(jStep).iChildClusters;
						nsmaCluster.wgmClusterPOI = nsmaPreviousLevel.nsmacClusters.get(jStep).wgmClusterPOI;
						nsmaCluster.nsstrTitle = nsmaPreviousLevel.nsmacClusters.get(jStep).nsstrTitle;
						nsmaCluster.nsstrSubtitle = nsmaPreviousLevel.nsmacClusters.get(jStep).nsstrSubtitle;
						// The Location object is shared with the lower level rather than copied,
						// so the same instance can back clusters on several levels.
						nsmaCluster.llClusterPosition = nsmaPreviousLevel.nsmacClusters.get(jStep).llClusterPosition;
						nsmaclLevel1.nsmacClusters.add(nsmaCluster);
					}
				}
			}
		}
	}

	/**
	 * Fits the camera around all visible POIs from level 0 with iMarginSpace pixels of padding;
	 * requires the cluster levels to be built. With nothing visible the camera is left unchanged,
	 * since an empty bounds builder cannot be built.
	 */
	public void panMapToDisplayedPinsWithMargins(int iMarginSpace, boolean bAnimate)
	{
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		boolean bMarkerAdded = false;
		NSMAClusteredLevel nsmaclLevel = m_lClusteredMapList.get(0);
		for(int iStep = 0; iStep < nsmaclLevel.nsmacClusters.size(); iStep++)
		{
			NSMACluster nsmaCluster = nsmaclLevel.nsmacClusters.get(iStep);
			// Hidden status is checked again here, so POIs hidden after the build are excluded
			// from the fit.
			if(!nsmaCluster.wgmClusterPOI.getHiddenStatus())
			{
				bMarkerAdded = true;
				builder.include(nsmaCluster.wgmClusterPOI.getGeo());
			}
		}
		if(true == bMarkerAdded)
		{
			CameraUpdate cuPanCamera = CameraUpdateFactory.newLatLngBounds(builder.build(), iMarginSpace);
			if(true == bAnimate)
				googleMap.animateCamera(cuPanCamera);
			else
				googleMap.moveCamera(cuPanCamera);
		}
	}

	/**
	 * Does nothing until clusters are loaded; afterwards it maps the zoom to a level, and only
	 * when that level changes does it toggle existing markers and create the missing ones for the
	 * new level.
	 */
	protected void refreshClustersDisplay(int iZoomLevel)
	{
		if(true == m_bClustersLoaded)
		{
			// Level equals 13 minus zoom: zoom 5 gives level 8, zoom 13 or closer gives level 0
			// (clamped). Zoom 1 gives 12, which matches no level, so every existing marker is
			// hidden.
			int iDisplayedClusterLevel = (11 - (iZoomLevel - 2));
			if(iDisplayedClusterLevel < 0)
				iDisplayedClusterLevel = 0;
			// Camera changes inside the same level, such as panning, return without touching any
			// marker.
			if(m_iDisplayedZoomLevel != iDisplayedClusterLevel)
			{
				m_iDisplayedZoomLevel = iDisplayedClusterLevel;
				for(int jStep = 0; jStep < m_lClusteredMapList.size(); jStep++)
				{
					NSMAClusteredLevel nsmaLevel = m_lClusteredMapList.get(jStep);
					for(int iStep = 0; iStep < nsmaLevel.nsmacClusters.size(); iStep++)
					{
						// Markers are created lazily and then kept; other levels just have their
						// markers hidden rather than removed.
						if(nsmaLevel.nsmacClusters.get(iStep).mMapMarker != null)
						{
							nsmaLevel.nsmacClusters.get(iStep).mMapMarker.setVisible(m_iDisplayedZoomLevel == jStep);
						}
						else
						{
							if(jStep == m_iDisplayedZoomLevel)
							{
								// clusterResource is optional; without it a badge shows the count alone.
								Drawable dr = (m_riClusterImage != null) ? m_riClusterImage.getValue() : null;
								// Badge size scales with screen density; for example, scale 2.0
								// gives a 100 by 100 pixel bitmap.
								Bitmap bitmap = Bitmap.createBitmap((int) (50 * m_cCore.m_fDensityScale), (int) (50 * m_cCore.m_fDensityScale),
										Bitmap.Config.ARGB_8888);
								MarkerOptions marker;
								LatLng llPoint = new LatLng(nsmaLevel.nsmacClusters.get(iStep).llClusterPosition.getLatitude(),
										nsmaLevel.nsmacClusters.get(iStep).llClusterPosition.getLongitude());
								if(nsmaLevel.nsmacClusters.get(iStep).iChildClusters > 1)
								{
									Canvas canvas = new Canvas(bitmap);
									if(dr != null)
									{
										dr.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
										dr.draw(canvas);
									}
									Paint paint = new Paint();
									paint.setTextSize(18);
									paint.setAntiAlias(true);
									paint.setColor(Color.WHITE);
									paint.setTextAlign(Paint.Align.CENTER);
									int xPos = (canvas.getWidth() / 2);
									// The ascent and descent term centers the text vertically on
									// the baseline; the extra 10 pixels lift it above center.
									int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2)) - 10;
									canvas.drawText(String.format("%d", nsmaLevel.nsmacClusters.get(iStep).iChildClusters), xPos, yPos, paint);
									marker = new MarkerOptions().position(llPoint).icon(BitmapDescriptorFactory.fromBitmap(bitmap));
								}
								else
								{
									// Single POIs use their own icon; the placeholder title and
									// snippet stay only when the cluster has no title or subtitle.
									marker = new MarkerOptions().position(llPoint).title("My Spot").snippet("This is my spot!")
											.icon(nsmaLevel.nsmacClusters.get(iStep).wgmClusterPOI.getIcon());
								}
								if(nsmaLevel.nsmacClusters.get(iStep).nsstrTitle != null)
									marker.title(nsmaLevel.nsmacClusters.get(iStep).nsstrTitle);
								if(nsmaLevel.nsmacClusters.get(iStep).nsstrSubtitle != null)
									marker.snippet(nsmaLevel.nsmacClusters.get(iStep).nsstrSubtitle);

								// The marker id is stored so later info-window clicks can be
								// traced back to this cluster.
								nsmaLevel.nsmacClusters.get(iStep).mMapMarker = googleMap.addMarker(marker);
								nsmaLevel.nsmacClusters.get(iStep).nsstrMarkerID = nsmaLevel.nsmacClusters.get(iStep).mMapMarker.getId();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Linear search over every level; returns the first cluster whose stored marker id equals the
	 * clicked marker's id, or null when nothing matches or the marker is null.
	 */
	private NSMACluster findClusterWithMarker(Marker marker)
	{
		NSMACluster nsmaReturnCluster = null;
		for(int jStep = 0; jStep < m_lClusteredMapList.size() && nsmaReturnCluster == null; jStep++)
		{
			NSMAClusteredLevel nsmaLevel = m_lClusteredMapList.get(jStep);
			for(int iStep = 0; iStep < nsmaLevel.nsmacClusters.size() && nsmaReturnCluster == null; iStep++)
			{
				if((nsmaLevel != null) && (nsmaLevel.nsmacClusters != null) && (nsmaLevel.nsmacClusters.get(iStep) != null)
						&& (nsmaLevel.nsmacClusters.get(iStep).nsstrMarkerID != null) && (marker != null) && (marker.getId() != null)
						&& (nsmaLevel.nsmacClusters.get(iStep).nsstrMarkerID.equals(marker.getId())))
				{
					nsmaReturnCluster = nsmaLevel.nsmacClusters.get(iStep);
				}
			}
		}
		return nsmaReturnCluster;
	}

	/**
	 * Rebuilds clustering after the POI list or hidden states change: removes all markers, then
	 * rebuilds on a worker thread. Does nothing before the first build has created the level list.
	 */
	public void refreshClusters()
	{
		if(m_lClusteredMapList != null)
		{
			for(int jStep = 0; jStep < m_lClusteredMapList.size(); jStep++)
			{
				NSMAClusteredLevel nsmaLevel = m_lClusteredMapList.get(jStep);
				for(int iStep = 0; iStep < nsmaLevel.nsmacClusters.size(); iStep++)
				{
					if(nsmaLevel.nsmacClusters.get(iStep).mMapMarker != null)
					{
						nsmaLevel.nsmacClusters.get(iStep).mMapMarker.remove();
						nsmaLevel.nsmacClusters.get(iStep).mMapMarker = null;
					}
				}
			}
			// Resetting to -1 forces the next refreshClustersDisplay to redraw even if the zoom
			// level is unchanged.
			m_iDisplayedZoomLevel = -1;
			// Cleared before the worker starts, so camera changes during the rebuild leave the lists alone.
			m_bClustersLoaded = false;
			showLoadingIndicator();
			// Must run on the UI thread, since the new object's Handler binds to the current
			// thread's Looper.
			ResourceInThreadObject object = new ResourceInThreadObject();
			object.startDownload();
		}
	}

	/**
	 * Builds cluster levels on a worker thread and hands control back to the thread that created
	 * it through progressHandler, where marker and camera calls are made.
	 */
	public class ResourceInThreadObject implements Runnable
	{
		void createAllMarkers()
		{
			Drawable dr = m_riClusterImage.getValue();
			Bitmap bitmap = Bitmap.createBitmap(dr.getIntrinsicWidth(), dr.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			for(int jStep = 0; jStep < m_lClusteredMapList.size(); jStep++)
			{
				NSMAClusteredLevel nsmaLevel = m_lClusteredMapList.get(jStep);
				for(int iStep = 0; iStep < nsmaLevel.nsmacClusters.size(); iStep++)
				{
					MarkerOptions marker;
					LatLng llPoint = new LatLng(nsmaLevel.nsmacClusters.get(iStep).llClusterPosition.getLatitude(),
							nsmaLevel.nsmacClusters.get(iStep).llClusterPosition.getLongitude());
					if(nsmaLevel.nsmacClusters.get(iStep).iChildClusters > 1)
					{
						Canvas canvas = new Canvas(bitmap);
						dr.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
						dr.draw(canvas);
						Paint paint = new Paint();
						paint.setTextSize(18);
						paint.setAntiAlias(true);
						paint.setColor(Color.WHITE);
						paint.setTextAlign(Paint.Align.CENTER);
						int xPos = (canvas.getWidth() / 2);
						int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2)) - 10;
						canvas.drawText(String.format("%d", nsmaLevel.nsmacClusters.get(iStep).iChildClusters), xPos, yPos, paint);
						marker = new MarkerOptions().position(llPoint).icon(BitmapDescriptorFactory.fromBitmap(bitmap));
					}
					else
					{
						marker = new MarkerOptions().position(llPoint).title("My Spot").snippet("This is my spot!")
								.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
					}
					if(nsmaLevel.nsmacClusters.get(iStep).nsstrTitle != null)
						marker.title(nsmaLevel.nsmacClusters.get(iStep).nsstrTitle);
					if(nsmaLevel.nsmacClusters.get(iStep).nsstrSubtitle != null)
						marker.snippet(nsmaLevel.nsmacClusters.get(iStep).nsstrSubtitle);
					object obj = new object();
					obj.nsmaLevel = nsmaLevel;
					obj.iStep = iStep;
					obj.marker = marker;
					Message msg = new Message();
					msg.arg1 = 1;
					msg.obj = obj;
					progressHandler.sendMessage(msg);
				}
			}
		}

		/**
		 * Bound to the Looper of the thread constructing this object; messages carry their kind in
		 * arg1.
		 */
		Handler	progressHandler	= new Handler()
								{
									@Override
									public void handleMessage(Message msg)
									{
										if(1 == msg.arg1)
										{
											object obj = (object) msg.obj;
											obj.nsmaLevel.nsmacClusters.get(obj.iStep).mMapMarker = googleMap.addMarker(obj.marker.visible(false));
											obj.nsmaLevel.nsmacClusters.get(obj.iStep).nsstrMarkerID = obj.nsmaLevel.nsmacClusters.get(obj.iStep).mMapMarker
													.getId();
										}
										// Sent once by run after createClusterMap finishes; only
										// now may refreshClustersDisplay add markers, starting
										// with the level for the current zoom.
										if(2 == msg.arg1)
										{
											m_bClustersLoaded = true;
											refreshClustersDisplay((int) googleMap.getCameraPosition().zoom);
											// With spanAuto set, the camera fits all visible POIs
											// after each build, using a 100 pixel margin.
											if(true == m_bSpanAuto)
											{
												panMapToDisplayedPinsWithMargins(100, true);
											}
											hideLoadingIndicator();
										}
									}
								};

		/**
		 * Starts run on a new thread at maximum priority.
		 */
		public void startDownload()
		{
			Thread thread = new Thread(this);
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
		}

		/**
		 * Building happens off the UI thread; the completion message is queued only after
		 * createClusterMap returns, so the Handler always sees finished lists.
		 */
		@Override
		public void run()
		{
			createClusterMap();
			Message msg = new Message();
			msg.arg1 = 2;
			progressHandler.sendMessage(msg);
		}

		class object
		{
			NSMAClusteredLevel	nsmaLevel;
			int					iStep;
			MarkerOptions		marker;
		}
	}

	/**
	 * Idempotent: creates and centers a spinner in the outer layout only when none exists, so
	 * repeated calls during setup add just one. Requires m_mkParentMapView to exist.
	 */
	public void showLoadingIndicator()
	{
		if(m_pbLoadingIndicator == null)
		{
			m_pbLoadingIndicator = new ProgressBar(m_cCore.getMainContext(), null, android.R.attr.progressBarStyle);
			RelativeLayout.LayoutParams rlLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rlLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
			m_pbLoadingIndicator.setLayoutParams(rlLayoutParam);
			m_mkParentMapView.addView(m_pbLoadingIndicator);
		}
	}

	/**
	 * Nulls the reference after removal so the next showLoadingIndicator creates a fresh spinner.
	 */
	public void hideLoadingIndicator()
	{
		if(m_mkParentMapView != null)
		{
			m_mkParentMapView.removeView(m_pbLoadingIndicator);
			m_pbLoadingIndicator = null;
		}
	}

	/**
	 * Reads the map options from the XML node, builds the outer layout and the inner container the
	 * MapFragment will replace, then creates the child widgets. The map itself is created later,
	 * from addAsChild.
	 */
	@Override
	public Object initWithXMLNode(Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore)
	{
		super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore);
		String strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("clusterResource", cxmlNode);
		if(strAttribute != null)
		{
			m_riClusterImage = rmResourcesManager.getImageAttributeValue(strAttribute, m_iWidgetIndex, null, null);
		}

		strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("clusterPOIDistance", cxmlNode);
		if(strAttribute != null)
		{
			// Integer.parseInt throws NumberFormatException for a non-integer value, which aborts
			// initialization.
			DistanceBetweenPoints = Integer.parseInt(strAttribute);
		}
		strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("disableClustering", cxmlNode);
		if(strAttribute != null)
		{
			if(strAttribute.equals("YES"))
				m_bDisableClustering = true;
		}

		strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("spanAuto", cxmlNode);
		if(null != strAttribute)
		{
			if("YES".equals(strAttribute))
			{
				m_bSpanAuto = true;
			}
		}

		strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("zoomToUserLocation", cxmlNode);
		if(null != strAttribute)
		{
			if("YES".equals(strAttribute))
			{
				m_bZoomToUserLocationAfterMapIsLoaded = true;
			}
		}

		// Created before addChilds, since addSubItem appends to it without a null check.
		m_nsmaPOIList = new LinkedList<WGoogleMapsPOI>();

		// The outer layout holds both the map container and the loading spinner, and is what
		// parents attach.
		m_mkParentMapView = new RelativeLayout(m_cCore.getMainContext());
		m_mkParentMapView.setLayoutParams(HWidget.parseRelativeLayoutParams(cxmlNode, ccCore, m_iwParentWidget));

		m_mkMapView = new RelativeLayout(m_cCore.getMainContext());
		// Fixed id lets the FragmentTransaction find this container; the polling thread waits
		// until the activity can resolve it.
		m_mkMapView.setId(123456);
		m_mkMapView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		m_mkParentMapView.addView(m_mkMapView);

		m_cmlMapLevelsList = new LinkedList<MapClusterList>();
		MapClusterList mpcMapClusterList = new MapClusterList();
		mpcMapClusterList.wmclMapClusters = new LinkedList<WMapCluster>();
		m_cmlMapLevelsList.add(mpcMapClusterList);

		addChilds();

		// The spinner stays until the first cluster build completes in progressHandler.
		showLoadingIndicator();
		return this;
	}

	/**
	 * Waits for the Android view and map objects to become usable: a worker sleeps one second
	 * between messages, and the Handler on the constructing thread does the checks and setup.
	 * Construct it on the UI thread.
	 */
	public class InitializeMapViewInAThread implements Runnable
	{
		private static final int	CHECK_FOR_VALID_VIEW	= 1;
		private static final int	CHECK_FOR_VALID_MAP		= 2;
		private boolean				m_bIsReplaceViewIDValid	= false;
		private boolean				m_bIsMapValid			= false;

		/**
		 * Each check runs at most once because the flags are tested first; the worker can queue
		 * extra messages before it sees a flag change, and these are ignored.
		 */
		Handler						progressHandler			= new Handler()
															{
																public void handleMessage(Message msg)
																{
																	switch(msg.arg1)
																	{
																	case CHECK_FOR_VALID_VIEW:
																		// The fragment can only replace the container once
																		// it is attached to the activity's hierarchy.
																		if(!m_bIsReplaceViewIDValid
																				&& (m_cCore.m_Activity.findViewById(m_mkMapView.getId()) != null))
																		{
																			m_bIsReplaceViewIDValid = true;
																			initializeMapView();
																		}
																		break;
																	case CHECK_FOR_VALID_MAP:
																		// getMap stays null until the committed fragment has
																		// created its map, so this is retried every second.
																		if(!m_bIsMapValid && (frag.getMap() != null))
																		{
																			m_bIsMapValid = true;
																			googleMap = frag.getMap();
																			googleMap.setMyLocationEnabled(true);
																			googleMap.setOnMyLocationChangeListener(lLocationChangedListener);
																			// With no deferred target and no request to follow
																			// the user, the camera uses the optional
																			// spanLatitude, spanLongitude and zoom attributes;
																			// without both coordinates it is left as is.
																			if((0 == m_dZoomToLatitude) && (0 == m_dZoomToLongitude) && (true != m_bZoomToUserLocationAfterMapIsLoaded))
																			{
																				String nsstrAttributeLatitute = m_rmResourcesManager.getXMLNodeForAttribute("spanLatitude",
																						m_cxmlNode);
																				String nsstrAttributeLongitute = m_rmResourcesManager.getXMLNodeForAttribute("spanLongitude",
																						m_cxmlNode);
																				String nsstrAttributeZoom = m_rmResourcesManager.getXMLNodeForAttribute("zoom", m_cxmlNode);
																				if(nsstrAttributeLatitute != null && nsstrAttributeLongitute != null)
																				{
																					if(nsstrAttributeZoom != null)
																						googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
																								new LatLng(Float.parseFloat(nsstrAttributeLatitute), Float
																										.parseFloat(nsstrAttributeLongitute)),
																								Float.parseFloat(nsstrAttributeZoom)));
																					else
																						googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(
																								Float.parseFloat(nsstrAttributeLatitute), Float
																										.parseFloat(nsstrAttributeLongitute))));
																				}
																			}
																			else
																			{
																				// Following the user takes priority over a deferred
																				// target; showCurrentLocation re-arms the flag if no
																				// fix is available yet.
																				if(true == m_bZoomToUserLocationAfterMapIsLoaded)
																				{
																					showCurrentLocation();
																				}
																				else
																				{
																					// The deferred target always uses zoom 17, whatever
																					// zoom was passed to animateToLocation.
																					googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
																							m_dZoomToLatitude, m_dZoomToLongitude), 17));
																				}
																			}
																			// Only single-POI clusters report clicks, using that
																			// POI's action id and widget index; group badges
																			// carry no POI.
																			googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
																			{
																				@Override
																				public void onInfoWindowClick(Marker marker)
																				{
																					NSMACluster nsmaCluter = findClusterWithMarker(marker);
																					if(nsmaCluter != null && nsmaCluter.wgmClusterPOI != null)
																					{
																						sendCallbackEvent(nsmaCluter.wgmClusterPOI.getActionID(),
																								nsmaCluter.wgmClusterPOI.getWidgetIndex());
																					}
																				}
																			});
																			// The spinner is shown again and the first cluster
																			// build starts now that the map exists.
																			showLoadingIndicator();
																			ResourceInThreadObject object = new ResourceInThreadObject();
																			object.startDownload();
																			// Set after the build starts; until it completes,
																			// refreshClustersDisplay returns at once because the
																			// loaded flag is false.
																			googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
																			{
																				@Override
																				public void onCameraChange(CameraPosition position)
																				{
																					refreshClustersDisplay((int) position.zoom);
																				}
																			});
																		}
																		break;
																	}
																}
															};

		/**
		 * Starts the polling loop on a new thread at minimum priority.
		 */
		public void startDownload()
		{
			Thread thread = new Thread(this);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}

		/**
		 * Two phases in order: view check until the fragment is committed, then map check until
		 * the map exists. Each loop can run indefinitely if its condition is never met.
		 */
		@Override
		public void run()
		{
			while(!m_bIsReplaceViewIDValid)
			{
				SystemClock.sleep(1000);
				Message msgHandlerMessage = new Message();
				msgHandlerMessage.arg1 = CHECK_FOR_VALID_VIEW;
				progressHandler.sendMessage(msgHandlerMessage);
			}
			while(!m_bIsMapValid)
			{
				SystemClock.sleep(1000);
				Message msgHandlerMessage = new Message();
				msgHandlerMessage.arg1 = CHECK_FOR_VALID_MAP;
				progressHandler.sendMessage(msgHandlerMessage);
			}
		}
	}

	/**
	 * Swaps a new MapFragment into the container; commit is asynchronous, which is why the map is
	 * polled afterwards.
	 */
	public void initializeMapView()
	{
		frag = MapFragment.newInstance();
		FragmentTransaction ft = m_cCore.m_Activity.getFragmentManager().beginTransaction();
		ft.replace(m_mkMapView.getId(), frag).commit();
	}

	@Override
	public String getClassName()
	{
		return "WGoogleMaps";
	}

	/**
	 * Toggles only the inner map container; the outer layout and any spinner keep their
	 * visibility.
	 */
	public void setHidden(boolean bHidden)
	{
		if(true == bHidden)
			m_mkMapView.setVisibility(View.INVISIBLE);
		else
			m_mkMapView.setVisibility(View.VISIBLE);
	}

	/**
	 * Creates a widget for each direct child element of the node and registers it; children attach
	 * themselves through addAsChild.
	 */
	protected void addChilds()
	{
		List<Element> list = m_cxmlNode.elements();
		for(int i = 0; i < list.size(); i++)
		{
			Element show = list.get(i);
			IWidget iwChild = m_cCore.createFromXMLNode(show, m_iWidgetIndex);
			if(iwChild != null)
			{
				iwChild.addAsChild(this);
				m_nsmaChildWidgets.add(iwChild);
			}
		}
	}

	/**
	 * Only WUINavigationControllerPage and WUIView parents get the map view attached and the setup
	 * thread started; for other parent classes this method does neither.
	 */
	@Override
	public void addAsChild(IWidget parentWidget)
	{
		super.addAsChild(parentWidget);
		if(parentWidget.getClassName().equals("WUINavigationControllerPage"))
		{
			WUINavigationControllerPage iwParent = (WUINavigationControllerPage) parentWidget;
			iwParent.getView().addView(m_mkParentMapView);
			InitializeMapViewInAThread object = new InitializeMapViewInAThread();
			object.startDownload();
		}
		if(parentWidget.getClassName().equals("WUIView"))
		{
			WUIView iwParent = (WUIView) parentWidget;
			iwParent.getView().addView(m_mkParentMapView);
			InitializeMapViewInAThread object = new InitializeMapViewInAThread();
			object.startDownload();
		}

	}

	/**
	 * Collects only WGoogleMapsPOI children; any other widget passed here is ignored.
	 */
	@Override
	public void addSubItem(IWidget parentWidget)
	{
		if(parentWidget.getClassName().equals("WGoogleMapsPOI"))
		{
			WGoogleMapsPOI wgmp = (WGoogleMapsPOI) parentWidget;
			m_nsmaPOIList.add(wgmp);
		}
	}

	/**
	 * Returns false before the map exists or before the my-location layer has a fix; check this
	 * first because the coordinate getters return 0 in those cases.
	 */
	public boolean isCurrentUserLocationKnown()
	{
		boolean bReturnVal = false;
		if(googleMap != null)
		{
			Location myLocation = googleMap.getMyLocation();
			if(myLocation != null)
				bReturnVal = true;
		}
		return bReturnVal;
	}

	/**
	 * Returns 0 when unknown, which is indistinguishable from a real 0 latitude.
	 */
	public double getCurrentUserLocationLatitude()
	{
		double dReturnVal = 0;
		if(googleMap != null)
		{
			Location myLocation = googleMap.getMyLocation();
			if(myLocation != null)
				dReturnVal = myLocation.getLatitude();
		}
		return dReturnVal;
	}

	public double getCurrentUserLocationLongitude()
	{
		double dReturnVal = 0;
		if(googleMap != null)
		{
			Location myLocation = googleMap.getMyLocation();
			if(myLocation != null)
				dReturnVal = myLocation.getLongitude();
		}
		return dReturnVal;
	}

	/**
	 * Centers on the user at zoom 13 when possible; otherwise arms the request flag so the
	 * location listener or map setup does it once a fix or the map arrives.
	 */
	public void showCurrentLocation()
	{
		if(googleMap != null)
		{
			Location myLocation = googleMap.getMyLocation();
			if(myLocation != null)
			{
				double dLatitude = myLocation.getLatitude();
				double dLongitude = myLocation.getLongitude();
				animateToLocation(dLatitude, dLongitude, 13);
			}
			else
			{
				m_bZoomToUserLocationAfterMapIsLoaded = true;
			}
		}
		else
		{
			m_bZoomToUserLocationAfterMapIsLoaded = true;
		}
	}

	/**
	 * An explicit target cancels any pending request to follow the user. Before the map exists
	 * only the coordinates are kept; fZoom is discarded.
	 */
	public void animateToLocation(double dLatitude, double dLongitude, float fZoom)
	{
		m_bZoomToUserLocationAfterMapIsLoaded = false;
		if(googleMap != null)
		{
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(dLatitude, dLongitude), fZoom));
		}
		else
		{
			// Setup reads these only when not both zero, so a 0,0 target is dropped.
			m_dZoomToLatitude = dLatitude;
			m_dZoomToLongitude = dLongitude;
		}
	}

	/**
	 * 1 selects satellite and 2 normal; other values are ignored. Call only after the map exists,
	 * since googleMap is used without a null check.
	 */
	public void setMapType(int mkMapType)
	{
		switch(mkMapType)
		{
		case 1:
			// Satellite
			googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			break;
		case 2:
			// Standard
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			break;
		default:
			break;
		}
	}

	public void setOnItemsAreLoadedListener(IOnItemsAreLoadedCallback ipcItemsAreLoadedCallback)
	{
		m_ipcItemsAreLoadedCallback = ipcItemsAreLoadedCallback;
	}

	/**
	 * Returns the index in m_nsmaPOIList of the POI nearest the device's current location,
	 * including hidden POIs, or -1 when the location is unknown, the list is empty or its first
	 * entry is null.
	 */
	public int getClosestPOIIndex()
	{
		int iClosestPOI = -1;
		CUserLocation m_ulUserLocation = new CUserLocation(m_cCore.getMainContext(), null, 50000L, 100.0F);
		m_ulUserLocation.disableLocationUpdating();
		Location lUsersLocation = m_ulUserLocation.getCurrentLocation();
		// The first POI seeds the minimum, so the comparison loop starts at index 1.
		if(lUsersLocation != null && m_nsmaPOIList.size() > 0)
		{
			WGoogleMapsPOI wgmPOI = m_nsmaPOIList.get(0);
			if(wgmPOI != null)
			{
				Location lPOILocation = new Location("POI");
				lPOILocation.setLatitude(wgmPOI.getGeo().latitude);
				lPOILocation.setLongitude(wgmPOI.getGeo().longitude);
				double distance = lUsersLocation.distanceTo(lPOILocation);
				iClosestPOI = 0;
				int iPOINumber = m_nsmaPOIList.size();
				for(int iStep = 1; iStep < iPOINumber; iStep++)
				{
					wgmPOI = m_nsmaPOIList.get(iStep);
					if(wgmPOI != null)
					{
						lPOILocation = new Location("POI");
						lPOILocation.setLatitude(wgmPOI.getGeo().latitude);
						lPOILocation.setLongitude(wgmPOI.getGeo().longitude);
						double newdistance = lUsersLocation.distanceTo(lPOILocation);
						// Strict comparison keeps the earlier index on ties: distances 300, 120,
						// 120 give index 1.
						if(newdistance < distance)
						{
							distance = newdistance;
							iClosestPOI = iStep;
						}
					}
				}
			}
		}
		return iClosestPOI;
	}

	/**
	 * Forwards to the listener set by setOnItemsAreLoadedListener; without one the call is a
	 * no-op.
	 */
	public void POILoadedFromThread()
	{
		if(m_ipcItemsAreLoadedCallback != null)
			m_ipcItemsAreLoadedCallback.itemsAreLoaded();
	}

	/**
	 * Returns the outer layout, which contains the map container and any loading spinner.
	 */
	public RelativeLayout getMapView()
	{
		return m_mkParentMapView;
	}
}
