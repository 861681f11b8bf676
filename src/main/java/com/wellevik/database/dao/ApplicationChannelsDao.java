package com.wellevik.database.dao;

import android.text.TextUtils;

import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.models.database.ApplicationChannel;

import gr.valnedor.fluentdb.sql.QueryBuilder;
import gr.valnedor.fluentdb.sql.criteria.Criterion;
import gr.valnedor.fluentdb.sql.projections.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for ApplicationChannel rows. It looks channels up by name and replaces the whole stored set.
 */
public final class ApplicationChannelsDao extends BaseDao<ApplicationChannel> {

	private static final Tag TAG = Tag.CHANNELS;

	/**
	 * Creates new instance of the {@link ApplicationChannelsDao} class.
	 */
	public ApplicationChannelsDao() {
		super(ApplicationChannel.class);
	}

	/**
	 * Get channel by the supplied list of names.
	 *
	 * @param channelNames The list of channel names.
	 *
	 * @return The {@link List} of channels with the specified names.
	 */
	public List<ApplicationChannel> getByNameList(final List<String> channelNames) {
		// A null list is rejected. An empty list returns a new empty list without running a query.
		if (channelNames == null) {
			throw new NullPointerException("Argument [channelNames] cannot be NULL.");
		}

		List<ApplicationChannel> models;

		if (channelNames.isEmpty()) {
			models = new ArrayList<>();
		}
		else {
			// Each name becomes a literal, so it is matched as a value in the IN list. Duplicate
			// names just repeat a value.
			final List<Projection> channelNameProjections = new ArrayList<>(channelNames.size());
			for (final String channelName : channelNames) {
				channelNameProjections.add(Projection.literal(channelName));
			}

			final QueryBuilder builder = new QueryBuilder()
				.from(this.getTableName())
				.where(Criterion.in("Name", channelNameProjections));

			models = this.query(builder);
		}

		return models;
	}

	/**
	 * Delete all application channels and replace them with the passed data.
	 *
	 * @param channels The {@link List} of new application channels.
	 *
	 * @return Was this action successful.
	 */
	public boolean replace(final List<String> channels) {
		if (channels == null) {
			throw new NullPointerException("Argument [channels] cannot be NULL.");
		}

		boolean success = true;


		// Delete and insert share one transaction. A failure in either step leaves the previous
		// channels in place.
		this.getWelleVikDatabaseManager().beginTransaction();
		try {
			if (!this.deleteAll()) {
				throw new IllegalStateException("Could not delete previous application channels.");
			}

			final List<ApplicationChannel> models = new ArrayList<>(channels.size());
			// TextUtils.isEmpty is true for both null and "", so such entries are dropped. An
			// input of only such entries reaches insert as an empty list.
			for (final String channel : channels) {
				if (TextUtils.isEmpty(channel)) {
					continue;
				}
				final ApplicationChannel model = new ApplicationChannel(channel, null);
				models.add(model);
			}

			if (!this.insert(models)) {
				throw new IllegalStateException("Could not insert new application channels.");
			}

			this.getWelleVikDatabaseManager().commitTransaction();
		}
		catch (final Exception ex) {
			// Any exception, including the two thrown above, is logged and rolled back. The caller
			// gets false and the exception does not propagate.
			Logger.log(TAG, "Replacing application channels failed: " + ex.getMessage(), ex);
			success = false;
			this.getWelleVikDatabaseManager().rollbackTransaction();
		}

		return success;
	}
}
