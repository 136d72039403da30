package unnamed

typealias BadgeCounter = me.leolin.shortcutbadger.ShortcutBadger
