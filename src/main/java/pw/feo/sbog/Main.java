/*
 * Turns the block that forms when flowing water or lava meets the other fluid into a configured
 * material, chosen by the island owner's level and, optionally, the owner's permission groups.
 * Each flow event goes through onBlockFromToEvent, which checks the world and the fluid contact
 * with generatesCobble, then resolves the owner and level through whichever of ASkyBlock,
 * AcidIsland or uSkyBlock is enabled. It then picks a chance table from the global levels or a
 * premium group. Chances, success counts and totals sit in parallel maps keyed by the same level
 * and material, which loadCfg rebuilds. A material is picked only while its running success ratio
 * is within its configured percentage.
 */
package pw.feo.sbog;

import com.wasteofplastic.askyblock.ASkyBlockAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.plugin.java.JavaPlugin;

import us.talabrek.ultimateskyblock.uSkyBlock;

/**
 * Registers itself as its own event listener in onEnable. Because loadCfg swaps in new maps
 * instead of clearing them, a reload also restarts every success and total counter.
 */
public class Main extends JavaPlugin implements Listener {

    // Variables

    private ConcurrentHashMap<UUID, Player> ownerCache = new ConcurrentHashMap<UUID, Player>();

    /**
     * Holds the world names whose flow events are ignored. List.contains matches them exactly, so
     * case matters.
     */
    private ArrayList<String> skippedWorlds = new ArrayList<String>();

    // Island Level, Material, Chance
    private ConcurrentHashMap<Integer, ConcurrentHashMap<Material, Double>> oreGenChances = new ConcurrentHashMap<Integer, ConcurrentHashMap<Material, Double>>();
    // Success Generates
    private ConcurrentHashMap<Integer, ConcurrentHashMap<Material, Long>> oreGenChancesOk = new ConcurrentHashMap<Integer, ConcurrentHashMap<Material, Long>>();
    // Total Generates
    private ConcurrentHashMap<Integer, ConcurrentHashMap<Material, Long>> oreGenChancesTotal = new ConcurrentHashMap<Integer, ConcurrentHashMap<Material, Long>>();

    /**
     Permission Group, Island Level, Material, Chance for Generation
     This data replaces oreGenChances if it exists
     */
    private ConcurrentHashMap<String, ConcurrentHashMap<Integer, ConcurrentHashMap<Material, Double>>> premiumOreGenChances = new ConcurrentHashMap<String, ConcurrentHashMap<Integer, ConcurrentHashMap<Material, Double>>>();
    // Success Premium Generates
    private ConcurrentHashMap<String, ConcurrentHashMap<Integer, ConcurrentHashMap<Material, Long>>> premiumOreGenChancesOk = new ConcurrentHashMap<String, ConcurrentHashMap<Integer, ConcurrentHashMap<Material, Long>>>();
    // Total Premium Generates
    private ConcurrentHashMap<String, ConcurrentHashMap<Integer, ConcurrentHashMap<Material, Long>>> premiumOreGenChancesTotal = new ConcurrentHashMap<String, ConcurrentHashMap<Integer, ConcurrentHashMap<Material, Long>>>();

    // Loaded from config groups
    private ArrayList<String> premiumGroups = new ArrayList<String>();

    @Override
    public void onEnable() {
    	// Creates the data folder before loadCfg, so saveResource has a place to write the default
    	// config.yml.
    	if (!this.getDataFolder().exists()) {
    		this.getDataFolder().mkdirs();
	    }
    	// The tables are filled before the listener is registered, so the first flow event already
    	// sees the parsed config.
    	loadCfg();
        getServer().getPluginManager().registerEvents(this, this);
        this.getLogger().info("SkyBlock Ore Generator enabled");
    }

    /**
     * Load config
     */
    public void loadCfg() {
        // Init fields
        this.skippedWorlds = new ArrayList<String>();
        // Fresh maps replace the old ones, so counters from before a reload are dropped and start
        // again at their seed value.
        this.oreGenChances = new ConcurrentHashMap<Integer, ConcurrentHashMap<Material, Double>>();
        this.oreGenChancesOk = new ConcurrentHashMap<Integer, ConcurrentHashMap<Material, Long>>();
        this.oreGenChancesTotal = new ConcurrentHashMap<Integer, ConcurrentHashMap<Material, Long>>();

        this.premiumOreGenChances = new ConcurrentHashMap<String, ConcurrentHashMap<Integer, ConcurrentHashMap<Material, Double>>>();
        this.premiumOreGenChancesOk = new ConcurrentHashMap<String, ConcurrentHashMap<Integer, ConcurrentHashMap<Material, Long>>>();
        this.premiumOreGenChancesTotal = new ConcurrentHashMap<String, ConcurrentHashMap<Integer, ConcurrentHashMap<Material, Long>>>();
        this.premiumGroups = new ArrayList<String>();

        // Load Cfg
        File configFile = new File(this.getDataFolder(), "config.yml");
        // When the file is missing, the else branch copies the bundled default and calls loadCfg
        // once more to parse it.
        if (configFile.exists()) {
        	FileConfiguration cfg = new YamlConfiguration();
        	try {
		        cfg.load(configFile);
		        if (cfg.contains("skipWorlds")) {
			        // Replaces the empty default list only when skipWorlds is present.
			        this.skippedWorlds = (ArrayList<String>) cfg.getList("skipWorlds");
		        }
		        // 'levels' and 'premium' loading
		        for (String key : cfg.getKeys(true)) {
			        // getKeys(true) yields every nested path, such as "levels" and "levels.10".
			        // Only dotted paths are split, so "premium.vip.20" gives three parts and
			        // "levels.10" gives two.
			        if (key.contains(".")) {
				        String[] keyData = key.split("\\.");
				        // levels group
				        if (keyData.length == 2 && keyData[0].equalsIgnoreCase("levels")) {
					        try {
						        // A non-numeric level such as "levels.abc" throws here and is
						        // logged at the outer catch, and the whole key is skipped.
						        int level = Integer.parseInt(keyData[1]);
						        // The three maps get identical level keys, because the event
						        // handler reads chance, success count and total for the same level
						        // and material together.
						        this.oreGenChances.put(level, new ConcurrentHashMap<Material, Double>());
						        this.oreGenChancesOk.put(level, new ConcurrentHashMap<Material, Long>());
						        this.oreGenChancesTotal.put(level, new ConcurrentHashMap<Material, Long>());
						        // getList gives null for a value that is not a list, and the loop
						        // below then throws into the outer catch, which skips that level.
						        ArrayList<String> section = (ArrayList<String>) cfg.getList(key);
						        for (String keyM : section) {
							        // Each entry is "MATERIAL:chance". For example
							        // "DIAMOND_ORE:2.5" means 2.5 percent, which becomes 0.025 in
							        // the event handler.
							        String[] keyMData = keyM.split(":");
							        if (keyMData.length == 2) {
								        try {
									        double chance = Double.parseDouble(keyMData[1]);
									        try {
										        // valueOf matches the exact enum name and throws for
										        // unknown names, so a misspelt material is only
										        // logged and left out of the level.
										        Material mat = Material.valueOf(keyMData[0]);
										        if (mat != null) {
											        this.oreGenChances.get(level).put(mat, chance);
											        // Both counters start at 1, not 0, so the first
											        // ratio is 1/1 and no total is ever zero when it is
											        // divided.
											        this.oreGenChancesOk.get(level).put(mat, 1L);
												    this.oreGenChancesTotal.get(level).put(mat, 1L);
										        } else {
											        System.out.println("Fail parse material for global level lvl(" + level + ") - unknrown mat " + keyMData[0]);
										        }
									        } catch (Exception ex) {
										        System.out.println("Fail parse material for global level  lvl(" + level + ") mat (" + keyM + ")");
									        }
								        } catch (Exception ex) {
									        System.out.println("Fail parse chance global level " + level + " mat ("+keyM+")");
								        }
							        } else {
								        System.out.println("Fail parse global material:chance  lvl(" + level + ") mat ("+keyM+")");
							        }

						        }
					        } catch (Exception ex) {
					        	System.out.println("Fail parse level from section " + key);
					        }
				        }
				        // premium group
				        if (keyData.length == 3 && keyData[0].equalsIgnoreCase("premium")) {
				        	// The group name is also the permission node tested in
				        	// getPremiumLevelData. It cannot contain dots, since the key must
				        	// split into exactly three parts.
				        	String groupName = keyData[1];
					        try {
						        int level = Integer.parseInt(keyData[2]);
						        // premiumGroups keeps groups in the order getKeys yields them.
						        // That order ranks them, because later permitted groups override
						        // earlier ones at selection time.
						        if (!this.premiumOreGenChances.containsKey(groupName)) {
								    this.premiumGroups.add(groupName);
							        this.premiumOreGenChances.put(groupName, new ConcurrentHashMap<Integer, ConcurrentHashMap<Material, Double>>());
							        this.premiumOreGenChancesOk.put(groupName, new ConcurrentHashMap<Integer, ConcurrentHashMap<Material, Long>>());
							        this.premiumOreGenChancesTotal.put(groupName, new ConcurrentHashMap<Integer, ConcurrentHashMap<Material, Long>>());
						        }

						        // A repeated level for the same group overwrites the earlier table
						        // and its counters.
						        this.premiumOreGenChances.get(groupName).put(level, new ConcurrentHashMap<Material, Double>());
						        this.premiumOreGenChancesOk.get(groupName).put(level, new ConcurrentHashMap<Material, Long>());
						        this.premiumOreGenChancesTotal.get(groupName).put(level, new ConcurrentHashMap<Material, Long>());

						        ArrayList<String> section = (ArrayList<String>)cfg.getList(key);

						        for (String keyM: section) {
							        String[] keyMData = keyM.split(":");
							        if (keyMData.length == 2) {
									    try {
										    double chance = Double.parseDouble(keyMData[1]);
										    try {
											    Material mat = Material.valueOf(keyMData[0]);
											    if (mat != null) {
												    this.premiumOreGenChances.get(groupName).get(level).put(mat, chance);
												    this.premiumOreGenChancesOk.get(groupName).get(level).put(mat, 1L);
												    this.premiumOreGenChancesTotal.get(groupName).get(level).put(mat, 1L);
											    } else {
												    System.out.println("Fail parse material for premium " + groupName + " lvl(" + level + ") - unknrown mat " + keyMData[0]);
											    }
										    } catch (Exception ex) {
											    System.out.println("Fail parse material for premium " + groupName + " lvl(" + level + ") mat (" + keyM + ")");
										    }
									    } catch (Exception ex) {
										    System.out.println("Fail parse chance for premium " + groupName + " lvl(" + level + ") mat ("+keyM+")");
									    }
								    } else {
									    System.out.println("Fail parse material:chance for premium " + groupName + " lvl(" + level + ") mat ("+keyM+")");
								    }
						        }
					        } catch (Exception ex) {
						        System.out.println("Fail parse premium level from section " + key);
					        }
				        }
			        }
		        }
		        // Prints the parsed tables so a config mistake shows up in the console after each
		        // load or reload.
		        System.out.println("SkyBlockOreGen config loaded");
		        System.out.println("Global levels dump");
		        System.out.println(this.oreGenChances);
		        System.out.println("Premium groups from simple to coolest");
		        System.out.println(this.premiumGroups);
		        System.out.println("Premium levels dump");
		        System.out.println(this.premiumOreGenChances);
	        } catch (Exception ex) {
        		System.out.println("Fail load main config for SkyBlockOreGen");
        		System.out.println(ex.toString());
	        }
        } else {
            System.out.println("SkyBlockOreGen - first start - create config");
            // Passing false leaves an existing file untouched. The bundled config.yml is copied
            // only when none exists.
            this.saveResource("config.yml", false);

            // This second call finds the file just written and parses it.
            this.loadCfg();
        }

    }

    /**
     * Overwrites config.yml with skipWorlds, the global levels and then each premium group in
     * premiumGroups order.
     */
    public void saveCfg() {
        // Only the chances are written, in the format loadCfg reads; the counters are run-time tallies.
        FileConfiguration cfg = new YamlConfiguration();
        cfg.set("skipWorlds", this.skippedWorlds);
        // The prefix plus the level gives paths like "levels.10", which loadCfg splits back into
        // the two parts it expects.
        this.setLevels(cfg, "levels.", this.oreGenChances);
        for (String groupName: this.premiumGroups) {
            // Every name in premiumGroups was added together with its chance map in loadCfg, so
            // this lookup finds a table.
            this.setLevels(cfg, "premium." + groupName + ".", this.premiumOreGenChances.get(groupName));
        }
        try {
            cfg.save(new File(this.getDataFolder(), "config.yml"));
        } catch (Exception ex) {
            System.out.println("Fail save main config for SkyBlockOreGen");
            System.out.println(ex.toString());
        }
    }

    /**
     * Sets each level's chances under path + level, in ascending level order, as MATERIAL:chance entries.
     */
    private void setLevels(FileConfiguration cfg, String path, ConcurrentHashMap<Integer, ConcurrentHashMap<Material, Double>> levels) {
        // Copying into a TreeMap sorts the levels, because the ConcurrentHashMap has no key order.
        for (Map.Entry<Integer, ConcurrentHashMap<Material, Double>> level: new TreeMap<Integer, ConcurrentHashMap<Material, Double>>(levels).entrySet()) {
            ArrayList<String> chances = new ArrayList<String>();
            for (Map.Entry<Material, Double> chance: level.getValue().entrySet()) {
                // Writes Double.toString of the chance, so 5 becomes "DIAMOND_ORE:5.0", which
                // parseDouble reads back unchanged.
                chances.add(chance.getKey().name() + ":" + chance.getValue());
            }
            cfg.set(path + level.getKey(), chances);
        }
    }

    @Override
    public void onDisable() {
        this.getLogger().info("SkyBlock Ore Generator is Disabled");
    }

    /**
     * Asks each enabled skyblock plugin in turn. When several are enabled, the last one that sets
     * ownerUUID decides the owner.
     */
    public Player getOwner(final Location loc) {
        // check all islands
        Set<Location> inputSet = new HashSet<Location>();
        inputSet.add(loc);

        UUID ownerUUID = null;
        // ASkyBlock API
        if (this.getServer().getPluginManager().isPluginEnabled("ASkyBlock")) {
            // The single-location set and the location itself go to locationIsOnIsland, and its
            // result is passed to getOwner to get the owner's UUID.
            ownerUUID = ASkyBlockAPI.getInstance().getOwner(ASkyBlockAPI.getInstance().locationIsOnIsland(inputSet, loc));

        }

        // AcidIsland API
        if (this.getServer().getPluginManager().isPluginEnabled("AcidIsland")) {
            ownerUUID = com.wasteofplastic.acidisland.ASkyBlockAPI.getInstance().getOwner(com.wasteofplastic.acidisland.ASkyBlockAPI.getInstance().locationIsOnIsland(inputSet, loc));
        }

        // uSkyBlock - only the island leader is resolved, and only while online
        if (getServer().getPluginManager().isPluginEnabled("uSkyBlock")) {
        	// uSkyBlock gives a leader name, which becomes a UUID only when getPlayerExact finds
        	// that player online.
        	String ownerName = uSkyBlock.getInstance().getIslandInfo(loc).getLeader();
        	if (Bukkit.getPlayerExact(ownerName) != null && Bukkit.getPlayerExact(ownerName).getUniqueId() != null) {
        		ownerUUID = Bukkit.getPlayerExact(ownerName).getUniqueId();
	        }
        }
        // If the owner is online they are cached. If they are offline, the cached Player is used
        // when present, otherwise null is returned at the end. With no UUID at all, null is
        // returned at once.
        Player owner = Bukkit.getPlayer(ownerUUID);
        if (owner != null) {
            this.ownerCache.put(ownerUUID, owner);
        } else if (ownerUUID != null) {
            if (this.ownerCache.containsKey(ownerUUID)) {
                owner = this.ownerCache.get(ownerUUID);
            }
        } else {
            return null;
        }
        return owner;
    }

    /**
     * Unlike getOwner, the first enabled plugin wins here. With none enabled the level is 0.
     */
    public int getLevel(final Player own) {
        if (this.getServer().getPluginManager().isPluginEnabled("ASkyBlock")) {
            return ASkyBlockAPI.getInstance().getIslandLevel(own.getUniqueId());
        }
        if (this.getServer().getPluginManager().isPluginEnabled("AcidIsland")) {
            return com.wasteofplastic.acidisland.ASkyBlockAPI.getInstance().getIslandLevel(own.getUniqueId());
        }
        if (this.getServer().getPluginManager().isPluginEnabled("uSkyBlock")) {
            // uSkyBlock reports a fractional level, which is floored, so 12.7 becomes 12.
            return (int)Math.floor(uSkyBlock.getAPI().getIslandLevel(own));
        }
        return 0;
    }

    /**
     * Walks down from the island level to the nearest configured global level. With levels 0, 10
     * and 50, a level of 37 returns 10. A negative level skips the loop and gives 0.
     */
    public int getChanceLevel(int currentLvl) {
	    for (int i=currentLvl;i>=0;i--) {
		    if (this.oreGenChances.containsKey(i)) {
			    return i;
		    }
	    }
	    return 0;
    }

    /**
     * Return premium generation data ("MAT", "OK", "TOTAL") for the owner's permission groups, or null
     */
    public ConcurrentHashMap<String, Object> getPremiumLevelData(final Player owner, int islandLvl) {
	    // Groups are scanned in premiumGroups order, and each level comes from an ascending
	    // TreeMap, so the result is the highest level at or below islandLvl in the last permitted
	    // group. For example, group vip with levels 0 and 20 at level 25 gives 20. The returned
	    // maps are the live counter maps, so the caller's updates persist.
	    ConcurrentHashMap<String, Object> results = null;
	    for(String groupKey: this.premiumGroups) {
	    	if (owner.hasPermission(groupKey)) {
	    		if (this.premiumOreGenChances.containsKey(groupKey)) {
				    for (Map.Entry<Integer, ConcurrentHashMap<Material, Double>> groupOreChance: new TreeMap<Integer, ConcurrentHashMap<Material, Double>>(this.premiumOreGenChances.get(groupKey)).entrySet()){
					    if (islandLvl >= groupOreChance.getKey()) {
						    results = new ConcurrentHashMap<String, Object>();
						    results.put("MAT", groupOreChance.getValue());
						    results.put("OK", this.premiumOreGenChancesOk.get(groupKey).get(groupOreChance.getKey()));
						    results.put("TOTAL", this.premiumOreGenChancesTotal.get(groupKey).get(groupOreChance.getKey()));
					    }
				    }
			    }
		    }
	    }
	    return results;
    }

    /**
     * Return premium Generation Level (Material, Chance), or null
     */
    public ConcurrentHashMap<Material, Double> getPremiumLevel(final Player owner, int islandLvl) {
	    ConcurrentHashMap<Material, Double> resultLevel = null;
	    for(String groupKey: this.premiumGroups) {
		    if (owner.hasPermission(groupKey)) {
			    if (this.premiumOreGenChances.containsKey(groupKey)) {
				    for (Map.Entry<Integer, ConcurrentHashMap<Material, Double>> groupOreChance: new TreeMap<Integer, ConcurrentHashMap<Material, Double>>(this.premiumOreGenChances.get(groupKey)).entrySet()){
					    if (islandLvl >= groupOreChance.getKey()) {
						   resultLevel = groupOreChance.getValue();
					    }
				    }
			    }
		    }
	    }
	    return resultLevel;
    }

    @Override
    public boolean onCommand(final CommandSender sender, final Command cmd, final String label, final String[] args) {
        // Returns true for sbog even when access is denied or the arguments are wrong, so Bukkit
        // shows no usage text of its own.
        if (cmd.getName().equalsIgnoreCase("sbog")) {
            if (sender.isOp() || sender.hasPermission("sbog.config")) {
                if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
                    this.loadCfg();
                    sender.sendMessage(this.prpMsg("&2Config reloaded"));
                } else {
                    sender.sendMessage(this.prpMsg("&6/sbog reload &7- &eReload configuration"));

                }
            } else {
                sender.sendMessage(this.prpMsg("&cDinied..."));
            }
            return true;
        }

        return false;
    }

    /**
     * Turns & color codes into section-sign codes for chat.
     */
    private String prpMsg(final String msg) {
        return ChatColor.translateAlternateColorCodes('&', msg);
    }

    /**
     * MONITOR runs after every other priority, so cancellations by other plugins are already final
     * when the check below runs.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onBlockFromToEvent(final BlockFromToEvent event) {
        if (event.isCancelled()) {
            return;
        }
	    // Reads the world name from the source block.
	    if (this.skippedWorlds.contains(event.getBlock().getLocation().getWorld().getName())) {
		    return;
	    }

        final Material blockType = event.getBlock().getType();
        if (blockType.equals(Material.WATER) || blockType.equals(Material.STATIONARY_WATER) ||
                blockType.equals(Material.LAVA) || blockType.equals(Material.STATIONARY_LAVA)) {
            final Block block = event.getToBlock();
            // Only flow into air can form a generated block, so flow into other blocks is left
            // alone.
            if (event.getToBlock().getType().equals(Material.AIR)) {
                if (this.generatesCobble(event.getBlock().getType(), block)) {
	                Player owner = this.getOwner(block.getLocation());
	                int lvl = 0; // island level
	                int chanceLvl = 0; // chance generate last founded level
                    // Without a resolved owner, level 0 is used. If the config has no global level
                    // 0, currentLevel is null and the fluids form their usual block.
                    if (owner != null) {
	                    lvl = this.getLevel(owner);
	                    chanceLvl = this.getChanceLevel(lvl);
                    }

	                // Global level data first
	                ConcurrentHashMap<Material, Double> currentLevel = this.oreGenChances.get(chanceLvl);

	                ConcurrentHashMap<Material, Long> currentOks = this.oreGenChancesOk.get(chanceLvl);
	                ConcurrentHashMap<Material, Long> currentTotals = this.oreGenChancesTotal.get(chanceLvl);

	                // premium data replaces global data
	                if (owner != null) {
		                // Premium lookup uses the raw island level rather than chanceLvl, so
		                // premium levels need not match any global level.
		                ConcurrentHashMap<String, Object> premiumGen = this.getPremiumLevelData(owner, lvl);
		                if (premiumGen != null) {
			                currentLevel = (ConcurrentHashMap<Material, Double>)premiumGen.get("MAT");
			                currentOks = (ConcurrentHashMap<Material, Long>)premiumGen.get("OK");
			                currentTotals = (ConcurrentHashMap<Material, Long>)premiumGen.get("TOTAL");
		                }
	                }
	                // No table applies to this level, so the fluids form their usual block.
	                if (currentLevel == null) {
	                	return;
	                }

	                // Up total for all checked vars
	                for (Map.Entry<Material, Long> chkTotal: currentTotals.entrySet()) {
	                	// Every material's total rises on each generation, picked or not, so an
	                	// unpicked material's ratio keeps falling toward its chance.
	                	currentTotals.put(chkTotal.getKey(), chkTotal.getValue() + 1L);
	                }

	                // lowest success ratio found so far, -1 if none
	                double genChance = -1;
		            // Cobblestone is only the starting value. The block is changed only when
		            // genChance is no longer -1.
		            Material genMat = Material.COBBLESTONE;

	                for (Map.Entry<Material, Double> breakChance: currentLevel.entrySet()) {
	                	// The configured percentage becomes a fraction, so 2.5 becomes 0.025.
	                	double maxChance = breakChance.getValue() / 100;
	                	// For example, DIAMOND_ORE at 2.5 starts at 1/1. After 40 events it is
	                	// 1/41, about 0.0244, which is within 0.025 and so eligible. Once picked
	                	// it becomes 2/41.
	                	double realChance = (double)currentOks.get(breakChance.getKey()) / currentTotals.get(breakChance.getKey());

		                // pick the material whose success ratio is lowest while still within its configured chance
	                	if (realChance <= maxChance) {
		                    // The strict comparison keeps the first material in map iteration
		                    // order when two ratios tie.
		                    if (genChance == -1 || realChance < genChance) {
		                    	genChance = realChance;
		                    	genMat = breakChance.getKey();
		                    }
	                	}

				    }


	                if (genChance != -1) {
		                // Only the chosen material's success count rises, which pushes its ratio
		                // back above the others'.
		                currentOks.put(genMat, currentOks.get(genMat) + 1L);
		                // The event is not cancelled. The target block is set directly, after the
		                // MONITOR checks.
		                event.getToBlock().setType(genMat);
	                }
                }
            }
        }
    }

    /**
     * Lists the six neighbouring faces plus the block itself, in the order generatesCobble checks
     * them.
     */
    private final BlockFace[] faces = {BlockFace.SELF, BlockFace.UP, BlockFace.DOWN, BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST};

    /**
     * Looks for the opposite fluid, flowing or stationary, around the target block. A water source
     * looks for lava; any other source looks for water. It returns true on the first match.
     */
    public boolean generatesCobble(final Material matSource, final Block b) {
        final Material mirror = (matSource.equals(Material.WATER) || matSource.equals(Material.STATIONARY_WATER)) ? Material.LAVA : Material.WATER;
        final Material mirrorStat = (matSource.equals(Material.WATER) || matSource.equals(Material.STATIONARY_WATER)) ? Material.STATIONARY_LAVA : Material.STATIONARY_WATER;
        for (final BlockFace face : this.faces) {
            final Block r = b.getRelative(face, 1);
            if (r.getType().equals(mirror) || r.getType().equals(mirrorStat)) {
                return true;
            }
        }
        return false;
    }
}
