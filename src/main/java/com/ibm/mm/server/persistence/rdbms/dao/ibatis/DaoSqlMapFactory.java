/*
 * Hands out one cached DAO per persistence interface, looking each up lazily from the DaoManager
 * returned by DaoConfig.getDaoManager(). Each getter checks its own field. While that field is
 * null, the getter asks the manager for the implementation registered for the interface class,
 * casts it and stores it; after that it returns the stored object without going back to DaoConfig.
 * INSTANCE is the shared instance, but the fields belong to each instance, so a separately
 * constructed factory keeps its own cache. Nothing here ever clears a cached field.
 */
package com.ibm.mm.server.persistence.rdbms.dao.ibatis;

import com.ibm.mm.server.persistence.rdbms.dao.AcDao;
import com.ibm.mm.server.persistence.rdbms.dao.AccountDao;
import com.ibm.mm.server.persistence.rdbms.dao.CatalogCategoryDao;
import com.ibm.mm.server.persistence.rdbms.dao.CatalogDao;
import com.ibm.mm.server.persistence.rdbms.dao.CatalogEntryDao;
import com.ibm.mm.server.persistence.rdbms.dao.CommunityDao;
import com.ibm.mm.server.persistence.rdbms.dao.DefaultCatalogUpdateDao;
import com.ibm.mm.server.persistence.rdbms.dao.FileStoreDao;
import com.ibm.mm.server.persistence.rdbms.dao.LayoutDao;
import com.ibm.mm.server.persistence.rdbms.dao.NavigationDao;
import com.ibm.mm.server.persistence.rdbms.dao.PreferencesDao;
import com.ibm.mm.server.persistence.rdbms.dao.SchemaVersionDao;
import com.ibm.mm.server.persistence.rdbms.dao.SpaceDao;
import com.ibm.mm.server.persistence.rdbms.dao.TemplateDao;
import com.ibm.mm.server.persistence.rdbms.dao.UpgradeDao;
import com.ibm.mm.server.persistence.rdbms.dao.WireDao;
import com.ibm.mm.server.persistence.rdbms.dao.ibatis.config.DaoConfig;
import com.ibm.mm.server.persistence.rdbms.dao.widget.ItemSetDao;
import com.ibm.mm.server.persistence.rdbms.dao.widget.WidgetBlobDao;
import com.ibm.mm.server.persistence.rdbms.dao.widget.WidgetDefinitionDao;
import com.ibm.mm.server.persistence.rdbms.dao.widget.WidgetEventDao;
import com.ibm.mm.server.persistence.rdbms.dao.widget.WidgetInstanceDao;
import com.ibm.mm.server.persistence.rdbms.dao.widget.WidgetWindowDao;

public class DaoSqlMapFactory {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, "
			+ ", (C) 5724-U69 "
			+ "Copyright Example Corp. 2008, 2010 - All Rights reserved. "
			+ "US Government Users Restricted Rights - Use, duplication or disclosure "
			+ "restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Created when the class initializes; the field is not final, so assigning it elsewhere would
	 * swap the whole cache for another instance.
	 */
	public static DaoSqlMapFactory INSTANCE = new DaoSqlMapFactory();

	/**
	 * Each field below starts null and caches the object returned for one interface; only its
	 * matching getter fills it.
	 */
	private SchemaVersionDao _schemaVersionDao;

	private CatalogDao _catalogDao;

	private CatalogCategoryDao _catalogCategoryDao;

	private CatalogEntryDao _catalogEntryDao;

	private AccountDao _accountDao;

	private CommunityDao _communityDao;

	private NavigationDao _navigationDao;
	
	private LayoutDao _layoutDao;

	private PreferencesDao _preferenceDao;

	private DefaultCatalogUpdateDao _defaultCatalogUpdateDao;

	private UpgradeDao _upgradeDao;

	private SpaceDao _spaceDao;

	private TemplateDao _templateDao;

	private AcDao _acDao;

	private FileStoreDao _fileStoreDao;

	private WireDao _wireDao;

	private WidgetDefinitionDao _widgetDefinitionDao;

	private WidgetInstanceDao _widgetInstanceDao;

	private WidgetWindowDao _widgetWindowDao;

	private ItemSetDao _itemSetDao;

	/**
	 * Holds the WidgetBlobDao that getItemBlobDao returns.
	 */
	private WidgetBlobDao _itemBlobDao;

	private WidgetEventDao _widgetEventDao;

	public SchemaVersionDao getSchemaVersionDao() {
		// The first call fetches from DaoConfig's current manager; if that returns null the field
		// stays null, and the lookup repeats on the next call.
		if (_schemaVersionDao == null) {
			// The cast throws ClassCastException if the manager returns an object that does not
			// implement SchemaVersionDao.
			_schemaVersionDao = (SchemaVersionDao)DaoConfig.getDaoManager()
					.getDao(SchemaVersionDao.class);
		}
		return _schemaVersionDao;
	}

	public AccountDao getAccountDao() {
		// Same lazy pattern: once stored, this AccountDao stays in use even if DaoConfig later
		// supplies a different manager.
		if (_accountDao == null) {
			_accountDao = (AccountDao)DaoConfig.getDaoManager().getDao(
					AccountDao.class);
		}

		return _accountDao;
	}

	public CatalogDao getCatalogDao() {
		if (_catalogDao == null) {
			_catalogDao = (CatalogDao)DaoConfig.getDaoManager().getDao(
					CatalogDao.class);
		}

		return _catalogDao;
	}

	public CatalogCategoryDao getCatalogCategoryDao() {
		if (_catalogCategoryDao == null) {
			_catalogCategoryDao = (CatalogCategoryDao)DaoConfig.getDaoManager()
					.getDao(CatalogCategoryDao.class);
		}

		return _catalogCategoryDao;
	}

	public CatalogEntryDao getCatalogEntryDao() {
		if (_catalogEntryDao == null) {
			_catalogEntryDao = (CatalogEntryDao)DaoConfig.getDaoManager()
					.getDao(CatalogEntryDao.class);
		}

		return _catalogEntryDao;
	}

	public CommunityDao getCommunityDao() {
		// Returns whatever implementation the manager has registered for CommunityDao.
		if (_communityDao == null) {
			_communityDao = (CommunityDao)DaoConfig.getDaoManager().getDao(
					CommunityDao.class);
		}
		return _communityDao;
	}

	public NavigationDao getNavigationDao() {
		if (_navigationDao == null) {
			_navigationDao = (NavigationDao)DaoConfig.getDaoManager().getDao(
					NavigationDao.class);
		}
		return _navigationDao;
	}
	
	public LayoutDao getLayoutDao() {
		if (_layoutDao == null) {
			_layoutDao = (LayoutDao)DaoConfig.getDaoManager().getDao(
					LayoutDao.class);
		}
		return _layoutDao;
	}

	public PreferencesDao getPreferenceDao() {
		// Only the field is checked, so once a non-null value is stored, later calls never reach
		// DaoConfig.
		if (_preferenceDao == null) {
			_preferenceDao = (PreferencesDao)DaoConfig.getDaoManager().getDao(
					PreferencesDao.class);
		}
		return _preferenceDao;
	}

	public DefaultCatalogUpdateDao getDefaultCatalogUpdateDao() {
		if (_defaultCatalogUpdateDao == null) {
			_defaultCatalogUpdateDao = (DefaultCatalogUpdateDao)DaoConfig
					.getDaoManager().getDao(DefaultCatalogUpdateDao.class);
		}

		return _defaultCatalogUpdateDao;
	}

	public UpgradeDao getUpgradeDao() {
		// The lookup key is the interface class, so each getter depends on the manager's
		// configuration for that class.
		if (_upgradeDao == null) {
			_upgradeDao = (UpgradeDao)DaoConfig.getDaoManager()
					.getDao(UpgradeDao.class);
		}
		return _upgradeDao;
	}

	public SpaceDao getSpaceDao() {
		if (_spaceDao == null) {
			_spaceDao = (SpaceDao)DaoConfig.getDaoManager().getDao(
					SpaceDao.class);
		}
		return _spaceDao;
	}
	
	public TemplateDao getTemplateDao() {
		if (_templateDao ==null ) {
			_templateDao = (TemplateDao)DaoConfig.getDaoManager().getDao(TemplateDao.class);
		}
		return _templateDao;
	}

	public AcDao getAcDao() {
		if (_acDao == null) {
			// As with the other getters, the cast assumes the registered object implements AcDao.
			_acDao = (AcDao)DaoConfig.getDaoManager().getDao(AcDao.class);
		}
		return _acDao;
	}

	public FileStoreDao getFileStoreDao() {
		if (_fileStoreDao == null) {
			_fileStoreDao = (FileStoreDao)DaoConfig.getDaoManager().getDao(
					FileStoreDao.class);
		}
		return _fileStoreDao;
	}

	public WireDao getWireDao() {
		if (_wireDao == null) {
			// Looked up on first use only; until then DaoConfig is not touched for this interface.
			_wireDao = (WireDao) DaoConfig.getDaoManager().getDao(WireDao.class);
		}
		return _wireDao;
	}

	public WidgetDefinitionDao getWidgetDefinitionDao() {
		if (_widgetDefinitionDao == null) {
			// The widget DAOs below follow the same lookup-and-cache steps as the ones above.
			_widgetDefinitionDao = (WidgetDefinitionDao) DaoConfig.getDaoManager().getDao(WidgetDefinitionDao.class);
		}
		return _widgetDefinitionDao;
	}

	public WidgetInstanceDao getWidgetInstanceDao() {
		if (_widgetInstanceDao == null) {
			_widgetInstanceDao = (WidgetInstanceDao) DaoConfig.getDaoManager().getDao(WidgetInstanceDao.class);
		}
		return _widgetInstanceDao;
	}

	public WidgetWindowDao getWidgetWindowDao() {
		if (_widgetWindowDao == null) {
			_widgetWindowDao = (WidgetWindowDao) DaoConfig.getDaoManager().getDao(WidgetWindowDao.class);
		}
		return _widgetWindowDao;
	}

	public ItemSetDao getItemSetDao() {
		if (_itemSetDao == null) {
			_itemSetDao = (ItemSetDao)DaoConfig.getDaoManager().getDao(ItemSetDao.class);
		}
		return _itemSetDao;
	}

	public WidgetBlobDao getItemBlobDao() {
		if (_itemBlobDao == null) {
			// The fetched WidgetBlobDao is stored in _itemBlobDao and returned from there on later
			// calls.
			_itemBlobDao = (WidgetBlobDao) DaoConfig.getDaoManager().getDao(WidgetBlobDao.class);
		}
		return _itemBlobDao;
	}

	/**
	 * @return Returns the _widgetEventDao.
	 */
	public WidgetEventDao getWidgetEventDao() {
		if (_widgetEventDao == null) {
			// Like the others, the first call is the only one that touches DaoConfig, provided the
			// lookup returns a non-null object.
			_widgetEventDao = (WidgetEventDao) DaoConfig.getDaoManager().getDao(WidgetEventDao.class);
		}
		return _widgetEventDao;
	}
}
